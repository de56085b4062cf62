/*
 * A render Line that reports the RAILWAY_LINE feature type; otherwise it behaves as a plain line.
 */
package ru.cyneza.geo.render.geom;

import com.vividsolutions.jts.geom.LineString;

/**
 * A railway line.
 */
public class RailwayLine extends Line {

    public RailwayLine() {
    }

    public RailwayLine(LineString jtsGeometry) {
        super(jtsGeometry);
    }

    @Override
    public int getFeatureType() {
        return RAILWAY_LINE;
    }
}
