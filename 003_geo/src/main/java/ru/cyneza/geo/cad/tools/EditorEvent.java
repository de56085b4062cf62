package ru.cyneza.geo.cad.tools;

import java.awt.event.MouseEvent;

/**
 * A pointer event of the map editor, at a point in map coordinates. The mouse event is null for
 * a pointer that only moved.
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
