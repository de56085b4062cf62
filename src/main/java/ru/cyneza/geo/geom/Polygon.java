/*
 * Wraps a JTS Polygon with feature type POLYGON (3). After the no-argument constructor, set the
 * geometry and then call init.
 */
package ru.cyneza.geo.geom;

/**
 * A map geometry over a JTS Polygon.
 */
public class Polygon extends AbstractGeometry<com.vividsolutions.jts.geom.Polygon> {

    public Polygon() {
    }

    public Polygon(com.vividsolutions.jts.geom.Polygon jtsGeometry) {
        super(jtsGeometry);
    }

    @Override
    public int getFeatureType() {
        return POLYGON;
    }
}
