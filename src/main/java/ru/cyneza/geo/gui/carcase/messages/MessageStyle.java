/*
 * Supplies the two colours a message line is painted with.
 */
package ru.cyneza.geo.gui.carcase.messages;

import java.awt.Color;

/**
 * Colours of a message line.
 */
public interface MessageStyle {

    Color getBackground();

    Color getForeground();
}
