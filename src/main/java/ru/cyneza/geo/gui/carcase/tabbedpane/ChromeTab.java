/*
 * Header contract the tabbed pane's UI reads: a painter that sizes the tab, plus an icon and a
 * preferred width.
 */
package ru.cyneza.geo.gui.carcase.tabbedpane;

import javax.swing.ImageIcon;

import ru.cyneza.geo.gui.carcase.tabbedpane.abstracts.TabPainter;

/**
 * A browser-style tab header: a favicon, a title and a width of its own.
 */
public interface ChromeTab {

    int getPrefferedWidth();

    void setIcon(ImageIcon icon);

    TabPainter getTabPainter();
}
