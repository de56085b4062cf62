package ru.cyneza.geo.gui.carcase.tabbedpane.abstracts;

import java.awt.FontMetrics;

/**
 * Measures a browser-style tab for the tabbed pane.
 */
public interface TabPainter {

    /**
     * The width the tab takes in the tab row, at most maxWidth.
     */
    int getTabWidht(FontMetrics metrics, int maxWidth);
}
