/*
 * Scales geometries relative to a fixed opposite point while a bounding handle is dragged. The
 * constructor copies every geometry's coordinates with CoordinateExtractor and records the
 * handle's original distances to the opposite point. setPosition turns the new distances into
 * ratios and rewrites each vertex from that copy, so repeated drags do not compound. Proportional
 * mode uses a single distance ratio, and otherwise x and y are scaled separately.
 */
package ru.cyneza.geo.cad.tools.editorpoints;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateSequence;
import com.vividsolutions.jts.geom.CoordinateSequenceFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.cyneza.geo.geom.Geometry;
import ru.cyneza.geo.geom.Point;
import ru.cyneza.geo.render.geom.cad.EditorRect;
import ru.cyneza.geo.utils.GisUtils;

public class BoundingPoint implements CoordinateSequenceFilter {

	private final Point editorPoint;

	private final Coordinate basePoint;

	private final List<Geometry<?>> geometries;

	private Coordinate constructionPoint;

	private Coordinate opositePoint;

	private double scaleFactor;

	private double scaleFactorX;

	private double scaleFactorY;

	private double distance;

	private double distanceX;

	private double distanceY;

	private boolean proportional;

	/**
	 * Holds one snapshot map per geometry, at the same index as in geometries.
	 */
	private List<Map<CoordinateSequence, List<Coordinate>>> geometryCoordinates;

	/**
	 * setPosition sets this to the current geometry's map before apply, and filter reads it.
	 */
	private Map<CoordinateSequence, List<Coordinate>> workOnCoordinates;

	public BoundingPoint(Coordinate coordinate, Coordinate opositePoint, List<Geometry<?>> geometries) {
		this.geometries = geometries;
		basePoint = new Coordinate(coordinate);
		constructionPoint = new Coordinate(coordinate);
		this.opositePoint = new Coordinate(opositePoint);
		editorPoint = new EditorRect(GisUtils.getGeometryFactory().createPoint(basePoint));

		distance = this.basePoint.distance(opositePoint);
		distanceX = Math.abs(this.basePoint.x - opositePoint.x);
		distanceY = Math.abs(this.basePoint.y - opositePoint.y);
		proportional = false;
		// A factor of zero leaves that axis unscaled. It stays zero if the handle starts level
		// with the opposite point on that axis.
		scaleFactorX = 0;
		scaleFactorY = 0;

		CoordinateExtractor coordinateExtractor = new CoordinateExtractor();
		geometryCoordinates = new ArrayList<>();

		for (Geometry<?> g : geometries) {
			geometryCoordinates.add(coordinateExtractor.extract(g.getJtsGeometry()));
		}

	}

	public Coordinate getBasePoint() {
		return basePoint;
	}

	public void setPosition(Coordinate coordinate) {
		double toOpositePoint = coordinate.distance(opositePoint);
		double toOpositePointX = Math.abs(coordinate.x - opositePoint.x);
		double toOpositePointY = Math.abs(coordinate.y - opositePoint.y);
		// For example, handle (10,10), opposite (0,0) and drag target (20,5) give scaleFactorX 2
		// and scaleFactorY 0.5.
		scaleFactor = toOpositePoint / distance;
		if (distanceX != 0) {
			scaleFactorX = toOpositePointX / distanceX;
		}
		if (distanceY != 0) {
			scaleFactorY = toOpositePointY / distanceY;
		}
		// The map is switched per geometry before apply. With an empty list the marker is not
		// moved.
		for (int i = 0; i < geometries.size(); i++) {
			Geometry<?> geometry = geometries.get(i);
			workOnCoordinates = geometryCoordinates.get(i);
			geometry.getJtsGeometry().apply(this);
			geometry.init();
			editorPoint.setJtsGeometry(GisUtils.getGeometryFactory().createPoint(coordinate));
			editorPoint.init();
		}
	}

	public Point getEditorPoint() {
		return editorPoint;
	}

	public List<Geometry<?>> getGeometries() {
		return geometries;
	}

	@Override
	public void filter(CoordinateSequence seq, int id) {
		List<Coordinate> coordinates = workOnCoordinates.get(seq);
		if (coordinates == null) {
			throw new IllegalStateException("Unknow what coordinate");
		}
		Coordinate coordinate = coordinates.get(id);
		double ordinate0 = coordinate.x;
		double ordinate1 = coordinate.y;
		// In the example above, vertex (4,4) becomes (8,2) in per-axis mode.
		if (proportional) {
			seq.setOrdinate(id, 0, ((ordinate0 - opositePoint.x) * scaleFactor) + opositePoint.x);
			seq.setOrdinate(id, 1, ((ordinate1 - opositePoint.y) * scaleFactor) + opositePoint.y);
		} else {
			// A zero factor skips the write, leaving the ordinate from the previous drag. Dragging
			// exactly onto the opposite point's x gives zero here.
			if (scaleFactorX != 0) {
				seq.setOrdinate(id, 0, ((ordinate0 - opositePoint.x) * scaleFactorX) + opositePoint.x);
			}
			if (scaleFactorY != 0) {
				seq.setOrdinate(id, 1, ((ordinate1 - opositePoint.y) * scaleFactorY) + opositePoint.y);
			}
		}
	}

	@Override
	public boolean isDone() {
		return false;
	}

	@Override
	public boolean isGeometryChanged() {
		return true;
	}

	/**
	 * This returns the construction point; constructionPoint is not reassigned in this class.
	 */
	public Coordinate getPoint() {
		return constructionPoint;
	}

	/**
	 * The change takes effect at the next setPosition.
	 */
	public void setProportional(boolean proportional) {
		this.proportional = proportional;
	}

}
