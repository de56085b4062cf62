/*
 * Implements Style with assets built in memory: a blank 16x16 image, a 12x12 cross drawn once in
 * the constructor, two sans-serif fonts and two fixed colours.
 */
package ru.cyneza.geo.gui.style;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * The client's style. The art is not shipped, so the icons are drawn here: a blank page for a
 * browser tab without a favicon and a cross for the close buttons.
 */
public class DefaultStyle implements Style {

    /**
     * A new TYPE_INT_ARGB image starts fully transparent, so this icon shows nothing but still has
     * the 16x16 size.
     */
    private final Image browserNoIcon = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
    private final ImageIcon closeIcon;
    private final Font titleFont = new Font(Font.SANS_SERIF, Font.BOLD, 13);
    private final Font textFont = new Font(Font.SANS_SERIF, Font.PLAIN, 12);

    public DefaultStyle() {
        BufferedImage cross = new BufferedImage(12, 12, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = cross.createGraphics();
        g.setColor(Color.DARK_GRAY);
        // A 2-pixel stroke from 2 to 9 on both axes leaves a margin inside the 12-pixel square, so
        // the ends of the cross are not clipped.
        g.setStroke(new BasicStroke(2));
        g.drawLine(2, 2, 9, 9);
        g.drawLine(9, 2, 2, 9);
        g.dispose();
        closeIcon = new ImageIcon(cross);
    }

    @Override
    public Image getBrowserNoIcon() {
        return browserNoIcon;
    }

    @Override
    public ImageIcon getCloseIcon() {
        return closeIcon;
    }

    @Override
    public Font getTitleFont() {
        return titleFont;
    }

    @Override
    public Font getTextFont() {
        return textFont;
    }

    @Override
    public Color getCardBackground() {
        // Each call returns a new Color with the same values, so compare colours with equals, not
        // ==.
        return new Color(255, 255, 240);
    }

    @Override
    public Color getLinkColor() {
        return new Color(0, 0, 102);
    }
}
