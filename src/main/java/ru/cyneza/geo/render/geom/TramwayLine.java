/*
 * A render Line that reports the TRAMWAY_LINE feature type; otherwise it behaves as a plain line.
 */
package ru.cyneza.geo.render.geom;

import com.vividsolutions.jts.geom.LineString;

/**
 * A tramway line.
 */
public class TramwayLine extends Line {

    public TramwayLine() {
    }

    public TramwayLine(LineString jtsGeometry) {
        super(jtsGeometry);
    }

    @Override
    public int getFeatureType() {
        return TRAMWAY_LINE;
    }
}
