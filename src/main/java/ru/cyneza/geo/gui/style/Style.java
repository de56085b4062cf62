/*
 * Components ask the style for every image, font and colour rather than creating their own.
 */
package ru.cyneza.geo.gui.style;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * Look of the desktop client: the icons, fonts and colours its components are drawn with. The
 * package of the implementing class also holds the loading.gif spinner of the loading messages.
 */
public interface Style {

    Image getBrowserNoIcon();

    ImageIcon getCloseIcon();

    Font getTitleFont();

    Font getTextFont();

    Color getCardBackground();

    Color getLinkColor();
}
