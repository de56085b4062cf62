/*
 * Delegates to ResampleOp, which creates the destination image because null is passed as the
 * target.
 */
package ru.cyneza.geo.imaging.manip.impl;

import com.mortennobel.imagescaling.ResampleOp;

import java.awt.image.BufferedImage;

/**
 * Scales an image to exactly width x height, whatever its proportions.
 */
public class Resize {

	public BufferedImage manipulate(BufferedImage origin, int width, int height) {
		return new ResampleOp(width, height).filter(origin, null);
	}
}
