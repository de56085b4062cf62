/*
 * It has a single abstract method, so a lambda can implement it.
 */
package ru.cyneza.geo.imaging.manip;

import java.awt.image.BufferedImage;

/**
 * One change of an image; the result may be a new image or the given one changed in place.
 */
public interface ImageManipulator {

	BufferedImage manipulate(BufferedImage original);
}
