/*
 * Fixed info colours: a pale yellow background with black text.
 */
package ru.cyneza.geo.gui.carcase.messages;

import java.awt.Color;

public class InfoMessageStyle implements MessageStyle {

    @Override
    public Color getBackground() {
        return new Color(255, 249, 196);
    }

    @Override
    public Color getForeground() {
        return Color.BLACK;
    }
}
