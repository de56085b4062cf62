/*
 * Contract for a named layer style that exposes its fill and stroke colours.
 */
package ru.cyneza.geo.models.layers;

import java.awt.Color;

/**
 * How a map layer is drawn; found by its style name.
 */
public interface Style {

    String getStyleName();

    void setStyleName(String name);

    Color getColorFill();

    Color getColorStroke();
}
