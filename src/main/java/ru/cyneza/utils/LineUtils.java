/*
 * Finds the point by scaling the vector from a to b by the ratio of the wanted distance to the
 * segment length.
 */
package ru.cyneza.utils;

import com.vividsolutions.jts.geom.Coordinate;

/**
 * Helpers for straight segments.
 */
public class LineUtils {

    /**
     * The point on the line from a through b at the given distance from a, e.g. (0,0), (10,0) and
     * 4 give (4,0). A distance beyond b continues past it; a and b must differ.
     */
    public static Coordinate getPointOnDistance(Coordinate a, Coordinate b, double distance) {
        double length = a.distance(b);
        // A negative distance gives a point on the far side of a, away from b.
        double ratio = distance / length;
        return new Coordinate(a.x + (b.x - a.x) * ratio, a.y + (b.y - a.y) * ratio);
    }
}
