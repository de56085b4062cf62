/*
 * Wraps a JTS LineString with feature type LINE. Only the JTS constructor computes the interior
 * point.
 */
package ru.cyneza.geo.geom;

/**
 * A map geometry over a JTS LineString.
 */
public class Line extends AbstractGeometry<com.vividsolutions.jts.geom.LineString> {

    public Line() {
    }

    public Line(com.vividsolutions.jts.geom.LineString jtsGeometry) {
        super(jtsGeometry);
    }

    @Override
    public int getFeatureType() {
        return LINE;
    }
}
