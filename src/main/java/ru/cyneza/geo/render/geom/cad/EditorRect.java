/*
 * A point marking the scale handle on a corner of the selection bounds in the map editor.
 */
package ru.cyneza.geo.render.geom.cad;

import ru.cyneza.geo.geom.Point;

/**
 * The scale handle on a corner of the selection's bounds in the map editor, drawn as an open
 * square.
 */
public class EditorRect extends Point {

	public EditorRect(com.vividsolutions.jts.geom.Point jtsGeometry) {
		super(jtsGeometry);
	}
}
