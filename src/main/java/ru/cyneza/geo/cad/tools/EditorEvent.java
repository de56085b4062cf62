/*
 * Immutable input step for AbstractEditorTool.next. It holds the mouse event, which may be null
 * when the input has none, and the map point fixed at construction.
 */
package ru.cyneza.geo.cad.tools;

import java.awt.event.MouseEvent;

/**
 * One step of the user's input to an editor tool: the mouse event, if any, and the point it
 * falls on in map coordinates.
 */
public class EditorEvent {

	private final MouseEvent mouseEvent;
	private final double pointX;
	private final double pointY;

	public EditorEvent(MouseEvent mouseEvent, double pointX, double pointY) {
		this.mouseEvent = mouseEvent;
		this.pointX = pointX;
		this.pointY = pointY;
	}

	public MouseEvent getMouseEvent() {
		return mouseEvent;
	}

	public double getPointX() {
		return pointX;
	}

	public double getPointY() {
		return pointY;
	}
}
