/*
 * Wraps a JTS Point with feature type POINT (0), using AbstractGeometry's shared fields.
 */
package ru.cyneza.geo.geom;

/**
 * A map geometry over a JTS Point.
 */
public class Point extends AbstractGeometry<com.vividsolutions.jts.geom.Point> {

    public Point() {
    }

    public Point(com.vividsolutions.jts.geom.Point jtsGeometry) {
        super(jtsGeometry);
    }

    @Override
    public int getFeatureType() {
        return POINT;
    }
}
