/*
 * Fits an image inside a size x size square through Resize, never enlarging it.
 */
package ru.cyneza.geo.imaging.manip.impl;

import java.awt.image.BufferedImage;

/**
 * Scales an image down, keeping its proportions, so that its longer side is at most size; a
 * smaller image is returned as it is.
 */
public class ResizeByMaxSize {

	private final Resize resize = new Resize();

	public BufferedImage manipulate(BufferedImage origin, int size) {
		int width = origin.getWidth();
		int height = origin.getHeight();
		if (width <= size && height <= size) {
			return origin;
		}
		if (width >= height) {
			// The shorter side is scaled by the same ratio and kept at least 1. For example,
			// 800x200 with size 100 becomes 100x25.
			return resize.manipulate(origin, size, Math.max(1, (int) Math.round((double) height * size / width)));
		}
		return resize.manipulate(origin, Math.max(1, (int) Math.round((double) width * size / height)), size);
	}
}
