/*
 * Moves the vertices under one drag handle. setPosition rewrites every vertex that exactly equals
 * the previous handle position and then moves the marker. previousCoordinate follows the last
 * applied position, so successive calls keep moving the same vertices.
 */
package ru.cyneza.geo.cad.tools.editorpoints;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateSequence;
import com.vividsolutions.jts.geom.CoordinateSequenceFilter;

import ru.cyneza.geo.geom.Geometry;
import ru.cyneza.geo.geom.Point;
import ru.cyneza.geo.render.geom.cad.EditorSquare;
import ru.cyneza.geo.utils.GisUtils;

public class EditorPoint implements CoordinateSequenceFilter {

	private final Point editorPoint;

	private final Coordinate basePoint;

	private Coordinate applyCoordinate;

	/**
	 * Matching uses exact double equality. For the ring (0,0),(5,0),(5,5),(0,0), a handle at (0,0)
	 * moved to (1,1) moves both the first and the last vertex.
	 */
	private Coordinate previousCoordinate;

	private final Geometry<?> geometry;

	public EditorPoint(Coordinate coordinate, Geometry<?> geometry) {
		this.geometry = geometry;
		applyCoordinate = new Coordinate(coordinate);
		previousCoordinate = new Coordinate(coordinate);
		basePoint = new Coordinate(coordinate);
		editorPoint = new EditorSquare(GisUtils.getGeometryFactory().createPoint(basePoint));
	}

	public Coordinate getBasePoint() {
		return basePoint;
	}

	public void setPosition(Coordinate coordinate) {
		applyCoordinate.setCoordinate(coordinate);
		geometry.getJtsGeometry().apply(this);
		// This is updated only after apply, so filter matches the old position during the pass.
		previousCoordinate.setCoordinate(applyCoordinate);
		geometry.init();
		editorPoint.setJtsGeometry(GisUtils.getGeometryFactory().createPoint(coordinate));
		editorPoint.init();
	}

	public Point getEditorPoint() {
		return editorPoint;
	}

	public Geometry<?> getGeometry() {
		return geometry;
	}

	@Override
	public void filter(CoordinateSequence seq, int id) {
		if (seq.getOrdinate(id, 0) == previousCoordinate.x && seq.getOrdinate(id, 1) == previousCoordinate.y) {
			seq.setOrdinate(id, 0, applyCoordinate.x);
			seq.setOrdinate(id, 1, applyCoordinate.y);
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
	 * Returns the live object, so callers see later moves.
	 */
	public Coordinate getApplyCoordinate() {
		return applyCoordinate;
	}
}
