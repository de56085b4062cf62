/*
 * JLabel showing only its icon, with a hand cursor; the Style it is given is kept for getStyle and
 * not applied here.
 */
package ru.cyneza.geo.gui;

import java.awt.Cursor;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import ru.cyneza.geo.gui.style.Style;

/**
 * A flat button that is only its image. Clicks are taken through mouse listeners.
 */
public class JImageButton extends JLabel {

    private static final long serialVersionUID = 1L;

    private final Style style;

    public JImageButton(ImageIcon icon, Style style) {
        super(icon);
        this.style = style;
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    public Style getStyle() {
        return style;
    }
}
