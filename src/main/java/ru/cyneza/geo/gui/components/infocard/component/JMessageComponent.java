/*
 * Shows a message in a transparent, borderless, read-only text area with word wrapping.
 * getPreferredSize is overridden so a layout gets a usable size before any width is assigned;
 * after that the text area's own wrapped measurement applies.
 */
package ru.cyneza.geo.gui.components.infocard.component;

import java.awt.Dimension;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;

import ru.cyneza.geo.gui.style.Style;

/**
 * A read-only text that wraps at word ends to the width it is given.
 */
public class JMessageComponent extends JTextArea {

    private static final long serialVersionUID = 1L;

    public JMessageComponent(String message, Style style) {
        super(message);
        setFont(style.getTextFont());
        setEditable(false);
        setLineWrap(true);
        setWrapStyleWord(true);
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder());
    }

    /**
     * Until it is given a width the text is measured unwrapped, each line at its full length, plus
     * the pixel the text views keep for the caret.
     */
    @Override
    public Dimension getPreferredSize() {
        // Once it has been laid out with a width, the normal wrapped measurement is used.
        if (getWidth() > 0) {
            return super.getPreferredSize();
        }
        FontMetrics metrics = getFontMetrics(getFont());
        // Limit -1 keeps trailing empty strings, so "a\n" counts as two lines of height.
        String[] lines = getText().split("\n", -1);
        int width = 0;
        for (String line : lines) {
            width = Math.max(width, metrics.stringWidth(line));
        }
        // Lines of 80 and 120 pixels at a line height of 16 give 121 by 32.
        return new Dimension(width + 1, lines.length * metrics.getHeight());
    }
}
