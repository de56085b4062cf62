/*
 * Render-side subclass of geom.Line that adds only constructors; DesktopGeometryFactory uses it
 * for LineString by default.
 */
package ru.cyneza.geo.render.geom;

import com.vividsolutions.jts.geom.LineString;

/**
 * A line as the desktop draws it.
 */
public class Line extends ru.cyneza.geo.geom.Line {

    public Line() {
    }

    public Line(LineString jtsGeometry) {
        super(jtsGeometry);
    }
}
