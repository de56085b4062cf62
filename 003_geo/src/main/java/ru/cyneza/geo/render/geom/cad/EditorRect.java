package ru.cyneza.geo.render.geom.cad;

import ru.cyneza.geo.geom.Point;

/**
 * The rectangle handle the editor draws on a corner of the selection's bounds.
 */
public class EditorRect extends Point {

    public EditorRect(com.vividsolutions.jts.geom.Point jtsGeometry) {
        super(jtsGeometry);
    }
}
