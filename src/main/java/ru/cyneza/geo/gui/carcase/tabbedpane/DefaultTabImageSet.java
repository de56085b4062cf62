/*
 * Eagerly created shared holder of tab images, reached through getInstace; every caller gets the
 * same image objects.
 */
package ru.cyneza.geo.gui.carcase.tabbedpane;

import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * The images a browser-style tab is drawn from. The art is not shipped, so the corner is a blank
 * image of the real size.
 */
public class DefaultTabImageSet {

    private static final DefaultTabImageSet instance = new DefaultTabImageSet();

    /**
     * A 16 by 26 pixel ARGB image, so it can carry transparency.
     */
    private final Image rightConer = new BufferedImage(16, 26, BufferedImage.TYPE_INT_ARGB);

    private DefaultTabImageSet() {
    }

    public static DefaultTabImageSet getInstace() {
        return instance;
    }

    public Image getRightConer() {
        return rightConer;
    }
}
