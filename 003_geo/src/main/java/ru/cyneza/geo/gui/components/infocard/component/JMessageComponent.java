package ru.cyneza.geo.gui.components.infocard.component;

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
}
