/*
 * Wraps a JTS geometry in the map geometry class for its runtime type. It tests Point, LineString,
 * Polygon and then GeometryCollection, in that order, and hands the JTS object to the matching
 * constructor. Because the tests use instanceof, JTS subclasses land in their parent's branch: a
 * LinearRing becomes a Line, and the multi geometries become a GeometryCollection.
 */
package ru.cyneza.geo.geom.impl;

import ru.cyneza.geo.geom.Geometry;
import ru.cyneza.geo.geom.GeometryCollection;
import ru.cyneza.geo.geom.GeometryFactory;
import ru.cyneza.geo.geom.Line;
import ru.cyneza.geo.geom.Point;
import ru.cyneza.geo.geom.Polygon;

/**
 * Keeps a JTS geometry in the map geometry of its kind: points, lines, polygons and collections
 * (multi geometries included).
 */
public class JtsKeeperFactory implements GeometryFactory {

    public Geometry<?> createGeometry(com.vividsolutions.jts.geom.Geometry jtsGeometry) {
        if (jtsGeometry instanceof com.vividsolutions.jts.geom.Point) {
            return new Point((com.vividsolutions.jts.geom.Point) jtsGeometry);
        }
        if (jtsGeometry instanceof com.vividsolutions.jts.geom.LineString) {
            return new Line((com.vividsolutions.jts.geom.LineString) jtsGeometry);
        }
        if (jtsGeometry instanceof com.vividsolutions.jts.geom.Polygon) {
            return new Polygon((com.vividsolutions.jts.geom.Polygon) jtsGeometry);
        }
        if (jtsGeometry instanceof com.vividsolutions.jts.geom.GeometryCollection) {
            return new GeometryCollection((com.vividsolutions.jts.geom.GeometryCollection) jtsGeometry);
        }
        // Any other type throws here. A null argument fails every instanceof test and ends here
        // too, with a NullPointerException while the message is built.
        throw new IllegalArgumentException("No map geometry for " + jtsGeometry.getGeometryType());
    }
}
