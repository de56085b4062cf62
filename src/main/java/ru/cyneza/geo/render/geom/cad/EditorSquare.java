/*
 * A point marking a vertex handle in the map editor.
 */
package ru.cyneza.geo.render.geom.cad;

import ru.cyneza.geo.geom.Point;

/**
 * The handle of a vertex in the map editor, drawn as a filled square.
 */
public class EditorSquare extends Point {

	public EditorSquare(com.vividsolutions.jts.geom.Point jtsGeometry) {
		super(jtsGeometry);
	}
}
