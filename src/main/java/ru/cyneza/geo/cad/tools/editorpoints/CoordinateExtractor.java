/*
 * Copies the x and y of every coordinate in a JTS geometry, grouped by coordinate sequence in
 * visit order, so that BoundingPoint can transform from the originals.
 */
package ru.cyneza.geo.cad.tools.editorpoints;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateSequence;
import com.vividsolutions.jts.geom.CoordinateSequenceFilter;
import com.vividsolutions.jts.geom.Geometry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoordinateExtractor implements CoordinateSequenceFilter {

	private Map<CoordinateSequence, List<Coordinate>> coordinates;

	public Map<CoordinateSequence, List<Coordinate>> extract(Geometry g) {
		// Each call builds a new map, so maps returned earlier are not changed.
		coordinates = new HashMap<>();
		g.apply(this);
		return coordinates;
	}

	@Override
	public void filter(CoordinateSequence seq, int id) {
		List<Coordinate> list = coordinates.get(seq);
		if (list == null) {
			list = new ArrayList<>();
			coordinates.put(seq, list);
		}
		// New Coordinate objects make the snapshot independent of the sequence, and any z value is
		// dropped.
		list.add(new Coordinate(seq.getOrdinate(id, 0), seq.getOrdinate(id, 1)));
	}

	@Override
	public boolean isDone() {
		return false;
	}

	@Override
	public boolean isGeometryChanged() {
		return false;
	}
}
