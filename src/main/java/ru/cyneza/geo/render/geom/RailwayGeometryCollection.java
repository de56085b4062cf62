/*
 * A geometry collection tagged with the RAILWAY_GEOMETRY_COLLECTION feature type, so code that
 * dispatches on getFeatureType draws it as railway lines.
 */
package ru.cyneza.geo.render.geom;

import com.vividsolutions.jts.geom.GeometryCollection;

/**
 * The lines of a railway in one collection.
 */
public class RailwayGeometryCollection extends ru.cyneza.geo.geom.GeometryCollection {

    /**
     * No-argument constructor for reflective creation, with the JTS geometry set afterwards.
     */
    public RailwayGeometryCollection() {
    }

    public RailwayGeometryCollection(GeometryCollection jtsGeometry) {
        super(jtsGeometry);
    }

    @Override
    public int getFeatureType() {
        return RAILWAY_GEOMETRY_COLLECTION;
    }
}
