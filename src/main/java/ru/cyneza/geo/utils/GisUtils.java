/*
 * Static helpers for planar geometry built on JTS. Distances are Euclidean. Polygons come from one
 * shared GeometryFactory, either from an explicit closed ring or from the four corners of an
 * envelope. The angle helper returns a raw difference of two atan2 values and does not normalize
 * it.
 */
package ru.cyneza.geo.utils;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

/**
 * Plane geometry helpers for map coordinates.
 */
public class GisUtils {

    /**
     * One shared factory with the JTS default precision model and SRID, so every geometry made
     * here carries the same settings.
     */
    private static final GeometryFactory GEOMETRY_FACTORY = new GeometryFactory();

    public static GeometryFactory getGeometryFactory() {
        return GEOMETRY_FACTORY;
    }

    public static double getDistance(Point a, Point b) {
        return a.distance(b);
    }

    public static double getDistance(Coordinate a, Coordinate b) {
        return a.distance(b);
    }

    public static double getDistance(double x1, double y1, double x2, double y2) {
        // hypot avoids the overflow that squaring large differences could cause; e.g. (0,0) to
        // (3,4) gives 5.
        return Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * The rectangle of the envelope as a closed polygon.
     */
    public static Polygon createPolygon(Envelope envelope) {
        // The corners run min-min, max-min, max-max, min-max, which is counter-clockwise when y
        // grows upwards, and the fifth point repeats the first to close the ring.
        return createPolygon(new Coordinate[] {
                new Coordinate(envelope.getMinX(), envelope.getMinY()),
                new Coordinate(envelope.getMaxX(), envelope.getMinY()),
                new Coordinate(envelope.getMaxX(), envelope.getMaxY()),
                new Coordinate(envelope.getMinX(), envelope.getMaxY()),
                new Coordinate(envelope.getMinX(), envelope.getMinY()) });
    }

    /**
     * A polygon without holes; the ring must be closed (last point equal to the first).
     */
    public static Polygon createPolygon(Coordinate[] ring) {
        // JTS throws IllegalArgumentException for a ring that is not closed or that has one to
        // three points. The null holes argument means the polygon has no interior rings.
        return GEOMETRY_FACTORY.createPolygon(GEOMETRY_FACTORY.createLinearRing(ring), null);
    }

    /**
     * The angle in radians at vertex from the direction of to to the direction of first,
     * counter-clockwise: atan2 of (first - vertex) minus atan2 of (to - vertex). For vertex (0,0),
     * first (1,0) and to (0,1) it is -PI/2.
     */
    public static double getAngle(Coordinate vertex, Coordinate first, Coordinate to) {
        // The difference is not normalized and can lie anywhere from -2PI to 2PI: for vertex
        // (0,0), first (0,-1) and to (-1,0) it is -PI/2 - PI = -3PI/2.
        return Math.atan2(first.y - vertex.y, first.x - vertex.x) - Math.atan2(to.y - vertex.y, to.x - vertex.x);
    }
}
