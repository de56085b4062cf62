/*
 * Wraps one transparent GridBagLayout panel. Each add call moves to a new row or stays on the
 * current one, then places the part in column 0 or 1 of that row. Calls must come in visual order,
 * since a row cannot be gone back to. getInterface hands out the panel with everything added so
 * far.
 */
package ru.cyneza.geo.gui.carcase;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import ru.cyneza.geo.gui.components.infocard.component.DisposibleComponent;

/**
 * Lays card parts out in rows. Each call gives the gap in pixels before the part. addComponent
 * starts a row stretched across the card, addOppositeComponent puts a part at the right end of
 * the current row, addStaticComponent starts a row that keeps the part's own size. The parts that
 * must be disposed of are collected on the way.
 */
public class JInterfaceBuilder {

    private final JPanel panel = new JPanel(new GridBagLayout());
    private final List<DisposibleComponent> disposibleComponents = new ArrayList<DisposibleComponent>();
    /**
     * Starts at -1 so that the first call that starts a row uses row 0. A call to
     * addOppositeComponent before any row is started keeps -1, the value of
     * GridBagConstraints.RELATIVE.
     */
    private int row = -1;

    public JInterfaceBuilder() {
        panel.setOpaque(false);
    }

    public JInterfaceBuilder addComponent(Component component, int gap) {
        row++;
        // Weight 1 with horizontal fill gives column 0 the spare width, which pushes column 1 to
        // the right edge.
        add(component, 0, 1, GridBagConstraints.HORIZONTAL, new Insets(gap, 0, 0, 0));
        return this;
    }

    public JInterfaceBuilder addOppositeComponent(Component component, int gap) {
        add(component, 1, 0, GridBagConstraints.NONE, new Insets(0, gap, 0, 0));
        return this;
    }

    public JInterfaceBuilder addStaticComponent(Component component, int gap) {
        row++;
        add(component, 0, 0, GridBagConstraints.NONE, new Insets(gap, 0, 0, 0));
        return this;
    }

    private void add(Component component, int column, double weight, int fill, Insets insets) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = column;
        c.gridy = row;
        c.weightx = weight;
        c.fill = fill;
        c.insets = insets;
        c.anchor = column == 0 ? GridBagConstraints.NORTHWEST : GridBagConstraints.NORTHEAST;
        panel.add(component, c);
        // Parts that are DisposibleComponent are recorded in the order they were added, so the
        // owner can dispose of them later.
        if (component instanceof DisposibleComponent) {
            disposibleComponents.add((DisposibleComponent) component);
        }
    }

    public Component getInterface() {
        return panel;
    }

    public List<DisposibleComponent> getDisposibleComponents() {
        return disposibleComponents;
    }
}
