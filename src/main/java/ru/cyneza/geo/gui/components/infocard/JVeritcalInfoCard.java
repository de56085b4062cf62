/*
 * Redirects add(Component) into the inherited content pane, so builders add parts to the card
 * directly while the header stays in the card's own layout; parts keep their order of adding.
 */
package ru.cyneza.geo.gui.components.infocard;

import java.awt.Component;

import javax.swing.BoxLayout;

import ru.cyneza.geo.gui.style.Style;

/**
 * An info card whose parts are stacked from top to bottom in its content pane.
 */
public class JVeritcalInfoCard extends JInfoCard {

    private static final long serialVersionUID = 1L;

    public JVeritcalInfoCard(Style style) {
        super(style);
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
    }

    @Override
    public Component add(Component component) {
        return getContentPane().add(component);
    }
}
