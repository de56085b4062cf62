/*
 * Abstract base that only stores the shared image set for its subclasses; getTabWidht is left to
 * them.
 */
package ru.cyneza.geo.gui.carcase.tabbedpane;

import ru.cyneza.geo.gui.carcase.tabbedpane.abstracts.TabPainter;

/**
 * A tab painter over an image set. The tab it belongs to gives the width.
 */
public abstract class DefaultTabPainter implements TabPainter {

    protected final DefaultTabImageSet tabImageSet;

    public DefaultTabPainter(DefaultTabImageSet tabImageSet) {
        this.tabImageSet = tabImageSet;
    }
}
