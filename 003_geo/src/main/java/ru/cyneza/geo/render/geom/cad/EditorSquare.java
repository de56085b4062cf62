package ru.cyneza.geo.render.geom.cad;

import ru.cyneza.geo.geom.Point;

/**
 * The square handle the editor draws on a vertex.
 */
public class EditorSquare extends Point {

    public EditorSquare(com.vividsolutions.jts.geom.Point jtsGeometry) {
        super(jtsGeometry);
    }
}
