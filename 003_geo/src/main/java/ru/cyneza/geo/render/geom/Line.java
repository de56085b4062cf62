package ru.cyneza.geo.render.geom;

import com.vividsolutions.jts.geom.LineString;

import ru.cyneza.geo.geom.AbstractGeometry;

/**
 * A line drawn on the map.
 */
public class Line extends AbstractGeometry<LineString> {

    public Line(LineString jtsGeometry) {
        super(jtsGeometry);
    }
}
