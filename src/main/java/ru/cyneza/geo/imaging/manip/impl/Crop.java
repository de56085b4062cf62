/*
 * Copies a clipped rectangle of an image into a new image, so the result shares no pixels with the
 * source.
 */
package ru.cyneza.geo.imaging.manip.impl;

import java.awt.image.BufferedImage;

/**
 * Cuts the rectangle from (x1, y1) to (x2, y2), clipped to the image, into a new image.
 */
public class Crop {

	public BufferedImage manipulate(BufferedImage origin, int x1, int y1, int x2, int y2) {
		int left = Math.max(0, Math.min(x1, x2));
		int top = Math.max(0, Math.min(y1, y2));
		int right = Math.min(origin.getWidth(), Math.max(x1, x2));
		int bottom = Math.min(origin.getHeight(), Math.max(y1, y2));
		// A width or height of 0 is raised to 1. For example, x1 = x2 = 5 still yields a one-pixel
		// column at x 5.
		BufferedImage part = origin.getSubimage(left, top, Math.max(1, right - left), Math.max(1, bottom - top));
		BufferedImage result = new BufferedImage(part.getWidth(), part.getHeight(), imageType(origin));
		result.getGraphics().drawImage(part, 0, 0, null);
		return result;
	}

	static int imageType(BufferedImage image) {
		// The BufferedImage constructor rejects TYPE_CUSTOM, so such images are copied into ARGB
		// instead.
		return image.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : image.getType();
	}
}
