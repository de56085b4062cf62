/*
 * A geometry collection tagged with the BRIDGE_GEOMETRY_COLLECTION feature type, so code that
 * dispatches on getFeatureType draws it as bridge lines.
 */
package ru.cyneza.geo.render.geom;

import com.vividsolutions.jts.geom.GeometryCollection;

/**
 * The lines of a bridge in one collection.
 */
public class BridgeGeometryCollection extends ru.cyneza.geo.geom.GeometryCollection {

    /**
     * No-argument constructor for reflective creation, with the JTS geometry set afterwards.
     */
    public BridgeGeometryCollection() {
    }

    public BridgeGeometryCollection(GeometryCollection jtsGeometry) {
        super(jtsGeometry);
    }

    @Override
    public int getFeatureType() {
        return BRIDGE_GEOMETRY_COLLECTION;
    }
}
