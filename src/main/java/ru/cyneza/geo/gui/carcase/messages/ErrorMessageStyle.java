/*
 * Fixed error colours, light red background with dark red text, made anew on each call.
 */
package ru.cyneza.geo.gui.carcase.messages;

import java.awt.Color;

public class ErrorMessageStyle implements MessageStyle {

    @Override
    public Color getBackground() {
        return new Color(255, 205, 205);
    }

    @Override
    public Color getForeground() {
        return new Color(140, 0, 0);
    }
}
