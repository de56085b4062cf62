/*
 * Makes a blue label with a hand cursor that runs the given action on every mouse click. It can be
 * built only through addButton, which returns it typed as a plain Component.
 */
package ru.cyneza.geo.gui.components.infocard.component;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

/**
 * A link-like "more" button of a card.
 */
public class JButtonComponent extends JLabel {

    private static final long serialVersionUID = 1L;

    private JButtonComponent(final Runnable action) {
        super("Ещё");
        setForeground(Color.BLUE);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Runs on the event thread, once for each click.
                action.run();
            }
        });
    }

    public static Component addButton(Runnable action) {
        return new JButtonComponent(action);
    }
}
