/*
 * A geometry collection tagged with the TRAMWAY_GEOMETRY_COLLECTION feature type, so code that
 * dispatches on getFeatureType draws it as tramway lines.
 */
package ru.cyneza.geo.render.geom;

import com.vividsolutions.jts.geom.GeometryCollection;

/**
 * The lines of a tramway in one collection.
 */
public class TramwayGeometryCollection extends ru.cyneza.geo.geom.GeometryCollection {

    /**
     * No-argument constructor for reflective creation, with the JTS geometry set afterwards.
     */
    public TramwayGeometryCollection() {
    }

    public TramwayGeometryCollection(GeometryCollection jtsGeometry) {
        super(jtsGeometry);
    }

    @Override
    public int getFeatureType() {
        return TRAMWAY_GEOMETRY_COLLECTION;
    }
}
