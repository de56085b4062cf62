/*
 * Wraps a JTS GeometryCollection with feature type GEOMETRY_COLLECTION (4). The no-argument
 * constructor leaves the geometry null until it is set and init is called.
 */
package ru.cyneza.geo.geom;

/**
 * A map geometry over a JTS GeometryCollection.
 */
public class GeometryCollection extends AbstractGeometry<com.vividsolutions.jts.geom.GeometryCollection> {

    public GeometryCollection() {
    }

    public GeometryCollection(com.vividsolutions.jts.geom.GeometryCollection jtsGeometry) {
        super(jtsGeometry);
    }

    @Override
    public int getFeatureType() {
        return GEOMETRY_COLLECTION;
    }
}
