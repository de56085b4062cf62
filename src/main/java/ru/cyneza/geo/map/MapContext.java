/*
 * Holds one panel with no layout manager, so the components added to it are placed by explicit
 * coordinates.
 */
package ru.cyneza.geo.map;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JPanel;

import ru.cyneza.geo.gui.components.infocard.JInfoCard;

/**
 * The map of the client. The renderer is not part of this build, so the map is a plain panel
 * that the info cards are laid on.
 */
public class MapContext {

    private final JPanel map = new JPanel(null);

    public MapContext() {
        map.setBackground(new Color(236, 232, 222));
    }

    public Component getMap() {
        return map;
    }

    /**
     * Lays the card on the map with its corner at the point, kept inside the map.
     */
    public void showInfoCard(JInfoCard card, int x, int y) {
        // Index 0 puts the card on top of the other components.
        map.add(card, 0);
        card.refresh();
        // Clamps the card to the map. For example, a 200-wide card at x 900 on a 1000-wide map
        // lands at 800, and a card wider than the map sits at 0.
        card.setLocation(Math.max(0, Math.min(x, map.getWidth() - card.getWidth())),
                Math.max(0, Math.min(y, map.getHeight() - card.getHeight())));
        map.repaint();
    }
}
