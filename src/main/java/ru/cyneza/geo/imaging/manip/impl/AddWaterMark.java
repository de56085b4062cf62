/*
 * Scales a watermark so that its extent along the base image's shorter side is 20% of that side,
 * keeping the watermark's aspect ratio. It then draws the watermark near the bottom-right corner,
 * inset by 10% of the scaled watermark's size. The drawing happens on the base image itself, which
 * is returned.
 */
package ru.cyneza.geo.imaging.manip.impl;

import com.mortennobel.imagescaling.AdvancedResizeOp;
import com.mortennobel.imagescaling.ResampleOp;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class AddWaterMark {
	protected static final double WATER_MARK_RATIO = 0.2;
	protected static final double WATER_MARK_MARGIN = 0.1;

	public BufferedImage manipulate(BufferedImage origin, BufferedImage waterMark) {

		final int width = origin.getWidth();
		final int height = origin.getHeight();
		Integer wWidth;
		Integer wHeight;

		// Example: a 400x600 image with a 200x100 watermark gives wWidth 80 and wHeight 40, drawn
		// at x 312 and y 556.
		if (width < height) {
			wWidth = (int) (width * WATER_MARK_RATIO);
			wHeight = (int) (1.0 * waterMark.getHeight() * wWidth / waterMark.getWidth());
		} else {
			wHeight = (int) (height * WATER_MARK_RATIO);
			wWidth = (int) (1.0 * waterMark.getWidth() * wHeight / waterMark.getHeight());
		}

		int xWater = width - wWidth - (int) (wWidth * WATER_MARK_MARGIN);
		int yWater = height - wHeight - (int) (wHeight * WATER_MARK_MARGIN);

		AdvancedResizeOp op = new ResampleOp(wWidth, wHeight);
		BufferedImage compressedWaterMark = op.filter(waterMark, null);
		Graphics2D g = origin.createGraphics();
		g.drawImage(compressedWaterMark, xWater, yWater, null);
		g.dispose();

		return origin;
	}
}
