/*
 * A render Line that reports the BRIDGE feature type; otherwise it behaves as a plain line.
 */
package ru.cyneza.geo.render.geom;

import com.vividsolutions.jts.geom.LineString;

/**
 * A bridge line.
 */
public class BridgeLine extends Line {

    public BridgeLine() {
    }

    public BridgeLine(LineString jtsGeometry) {
        super(jtsGeometry);
    }

    @Override
    public int getFeatureType() {
        return BRIDGE;
    }
}
