/*
 * Rotates a set of geometries around a base point the user picks, driven by a three-state machine.
 * setModifyGeometry supplies the geometries and gives each one a RotateCoordinateSequenceFilter
 * that snapshots its coordinates. next then takes a button click as the base point and computes an
 * angle from each later event. Each rotation is recomputed from the snapshot, so previews never
 * build on one another. A button click commits through fireUpdateGeometry: on success the filter
 * snapshots the rotated shape again, and on refusal the geometry is recomputed at angle zero.
 */
package ru.cyneza.geo.cad.tools;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateSequence;
import com.vividsolutions.jts.geom.CoordinateSequenceFilter;
import com.vividsolutions.jts.geom.LineString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.cyneza.geo.geom.Geometry;
import ru.cyneza.geo.render.geom.Line;
import ru.cyneza.geo.utils.GisUtils;

public class RotateTool extends AbstractEditorTool implements ModifyEditorTool {

	protected Line rotateLine;
	protected Coordinate basePoint;
	protected Coordinate rotatePoint;

	protected enum State {
		SELECT_GEOMETRY,
		SELECT_BASE_POINT,
		SELECT_ROTATE_POINT;
	}

	/**
	 * Holds one filter per geometry. It is filled by setModifyGeometry and emptied by resetAction.
	 */
	protected final List<RotateCoordinateSequenceFilter> rotateFilters = new ArrayList<RotateCoordinateSequenceFilter>();

	protected State state;

	public RotateTool() {
		reset();
	}

	@Override
	public Geometry<?> getGeometry() {
		if (!isGeometryExists())
			return null;

		// next assigns both points before it moves to SELECT_ROTATE_POINT, so the guide line runs
		// from the base point to the current pointer.
		LineString jtsLine = GisUtils.getGeometryFactory().createLineString(new Coordinate[] { basePoint, rotatePoint });
		try {
			// The same Line object is reused between previews. setState(SELECT_GEOMETRY) drops it,
			// and exceptions are swallowed, which leaves the previous line or null.
			if (rotateLine == null) {
				rotateLine = new Line(jtsLine);
			} else {
				rotateLine.setJtsGeometry(jtsLine);
				rotateLine.init();
			}
		} catch (Exception e) {
		}
		return rotateLine;
	}

	@Override
	public boolean setModifyGeometry(List<Geometry<?>> geometries) {
		// The state is set first, so a null or empty list leaves the tool waiting for geometries
		// and returns false.
		setState(State.SELECT_GEOMETRY);
		if (geometries != null && geometries.size() > 0) {
			setState(State.SELECT_BASE_POINT);
			rotateFilters.clear();
			for (Geometry<?> geometry : geometries) {
				rotateFilters.add(new RotateCoordinateSequenceFilter(geometry));
			}
			return true;
		} else
			return false;
	}

	@Override
	public boolean isGeometryExists() {
		return state == State.SELECT_ROTATE_POINT;
	}

	@Override
	public void next(EditorEvent e) {
		if (state == State.SELECT_GEOMETRY) {
			return; // wait external push to change state
		} else if (state == State.SELECT_BASE_POINT) {
			// Only an event with a nonzero button fixes the base point. Both points start equal,
			// so the guide line starts with length zero.
			if (e.getMouseEvent() != null && e.getMouseEvent().getButton() != 0) {
				basePoint = new Coordinate(e.getPointX(), e.getPointY());
				rotatePoint = new Coordinate(e.getPointX(), e.getPointY());
				setState(State.SELECT_ROTATE_POINT);
			}
		} else if (state == State.SELECT_ROTATE_POINT) {
			rotatePoint = new Coordinate(e.getPointX(), e.getPointY());
			// Every event moves the preview, and only a button press commits it.
			boolean update = (e.getMouseEvent() != null && e.getMouseEvent().getButton() != 0);
			// The angle is measured against a reference point one unit along +x from the base
			// point, so the horizontal direction is the zero reference. It grows from +x towards +y,
			// clockwise on the screen (y grows downward), so the geometry turns with the pointer.
			double angle = GisUtils.getAngle(basePoint, rotatePoint, new Coordinate(basePoint.x + 1, basePoint.y));
			// bind on success makes the next rotation start from the committed shape rather than
			// from the shape first selected.
			for (RotateCoordinateSequenceFilter rotate : rotateFilters) {
				rotate.rotate(basePoint, angle);
				if (update) {
					if (!fireUpdateGeometry(rotate.getGeometry()))
						rotate.rotate(basePoint, 0);
					else
						rotate.bind(rotate.getGeometry().getJtsGeometry());
				}
			}
			// The filters are kept, so the user can pick a new base point and rotate the same
			// geometries again.
			if (update)
				setState(State.SELECT_BASE_POINT);
		}
	}

	@Override
	public void redoAction() {
	}

	@Override
	public void undoAction() {
	}

	@Override
	public void resetAction() {
		// a preview not committed is taken back
		if (state == State.SELECT_ROTATE_POINT) {
			for (RotateCoordinateSequenceFilter rotate : rotateFilters) {
				rotate.rotate(basePoint, 0);
			}
		}
		rotateFilters.clear();
		setState(State.SELECT_GEOMETRY);
	}

	/**
	 * Going back to SELECT_GEOMETRY drops the guide line, so getGeometry builds a new Line next
	 * time.
	 */
	public void setState(State state) {
		this.state = state;
		if (state == State.SELECT_GEOMETRY) {
			rotateLine = null;
		}
	}

	public class RotateCoordinateSequenceFilter implements CoordinateSequenceFilter {

		/**
		 * This is true only inside bind. filter then records coordinates instead of moving them,
		 * and isGeometryChanged reports false.
		 */
		protected boolean initializeMode;

		protected double angle;
		protected Coordinate center;
		/**
		 * Lookup depends on apply passing the same sequence objects that bind saw. If a sequence
		 * is unknown, filter throws IllegalStateException.
		 */
		protected final Map<CoordinateSequence, List<Coordinate>> baseCoordinates;
		protected final Geometry<?> geometry;

		public RotateCoordinateSequenceFilter(Geometry<?> geometry) {
			this.geometry = geometry;
			baseCoordinates = new HashMap<CoordinateSequence, List<Coordinate>>();
			bind(geometry.getJtsGeometry());
		}

		public void bind(com.vividsolutions.jts.geom.Geometry geometry) {
			baseCoordinates.clear();
			initializeMode = true;
			geometry.apply(this);
			initializeMode = false;
		}

		public void rotate(Coordinate center, double angle) {
			this.angle = angle;
			this.center = center;
			geometry.getJtsGeometry().apply(this);
			geometry.init();
		}

		@Override
		public void filter(CoordinateSequence seq, int id) {
			if (initializeMode) {
				List<Coordinate> coordinates = baseCoordinates.get(seq);
				if (coordinates == null) {
					coordinates = new ArrayList<Coordinate>();
					baseCoordinates.put(seq, coordinates);
				}
				// The coordinate is cloned so that later setOrdinate calls cannot change the
				// stored original.
				coordinates.add((Coordinate) seq.getCoordinate(id).clone());
			} else {
				List<Coordinate> coordinates = baseCoordinates.get(seq);
				if (coordinates == null)
					throw new IllegalStateException("Unknow what coordinate");

				// id indexes the list because the snapshot was added in visit order.
				Coordinate basePoint = coordinates.get(id);

				// The radius is taken from the original vertex. For example, center (0,0) and
				// vertex (3,4) give 5.
				double length = Math.hypot(center.x - basePoint.x, center.y - basePoint.y);
				double axisAngle = GisUtils.getAngle(center, new Coordinate(center.x + 1, center.y), basePoint);

				// Only x and y are written, so any z value stays untouched.
				seq.setOrdinate(id, 0, center.x + length * Math.cos(angle - axisAngle));
				seq.setOrdinate(id, 1, center.y + length * Math.sin(angle - axisAngle));
			}
		}

		@Override
		public boolean isDone() {
			return false;
		}

		@Override
		public boolean isGeometryChanged() {
			// This reports a change only outside bind, so JTS treats the geometry as modified
			// after a rotation.
			return !initializeMode;
		}

		public Geometry<?> getGeometry() {
			return geometry;
		}
	}
}
