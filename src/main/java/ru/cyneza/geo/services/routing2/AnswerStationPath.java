/*
 * Holds the coordinate polyline of an answer path; the constructor throws IllegalArgumentException
 * for fewer than two points, so each instance has at least two.
 */
package ru.cyneza.geo.services.routing2;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.List;

public class AnswerStationPath {
	
	private List<Coordinate> points;

	public AnswerStationPath(List<Coordinate> points) {
		if (points.size() < 2)
			throw new IllegalArgumentException();
		this.points = points;
	}

	public List<Coordinate> getPoints() {
		return points;
	}
	
}
