/*
 * Chains one Crop and one Resize instance, each reused across calls.
 */
package ru.cyneza.geo.imaging.manip.impl;

import java.awt.image.BufferedImage;

/**
 * Cuts the largest centred part with the proportions of width x height, then scales it to that
 * size, so the result is filled without distortion.
 */
public class CropAndResize {

	private final Crop crop = new Crop();
	private final Resize resize = new Resize();

	public BufferedImage manipulate(BufferedImage origin, int width, int height) {
		int originWidth = origin.getWidth();
		int originHeight = origin.getHeight();
		int cropWidth = originWidth;
		// This starts with the full width and its matching height. For example, a 400x300 image
		// for 100x100 gives cropHeight 400, which is too tall. The branch then sets 300x300,
		// giving x = 50 and y = 0.
		int cropHeight = (int) Math.round((double) originWidth * height / width);
		if (cropHeight > originHeight) {
			cropHeight = originHeight;
			cropWidth = (int) Math.round((double) originHeight * width / height);
		}
		int x = (originWidth - cropWidth) / 2;
		int y = (originHeight - cropHeight) / 2;
		return resize.manipulate(crop.manipulate(origin, x, y, x + cropWidth, y + cropHeight), width, height);
	}
}
