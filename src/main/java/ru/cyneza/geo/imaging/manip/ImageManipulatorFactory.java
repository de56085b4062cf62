/*
 * Builds reusable image operations and applies them to encoded image bytes. Each factory method
 * captures its arguments in an anonymous ImageManipulator. When that manipulator runs, it passes
 * the arguments and the image it receives to one of the shared operation instances held in the
 * public constants. manipulate decodes a byte array with ImageIO, runs the decoded image through
 * the manipulator and encodes the result in the requested format. Callers therefore build a
 * manipulator first and then hand it to manipulate.
 */
package ru.cyneza.geo.imaging.manip;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.cyneza.geo.imaging.manip.impl.AddWaterMark;
import ru.cyneza.geo.imaging.manip.impl.Crop;
import ru.cyneza.geo.imaging.manip.impl.CropAndResize;
import ru.cyneza.geo.imaging.manip.impl.Resize;
import ru.cyneza.geo.imaging.manip.impl.ResizeByMaxSize;

public class ImageManipulatorFactory {

	private static final Logger LOGGER = LoggerFactory.getLogger(ImageManipulatorFactory.class);

	/**
	 * One instance of each operation is shared by every manipulator this class returns and by any
	 * caller that uses the constants directly.
	 */
	public static final CropAndResize CROP_AND_RESIZE = new CropAndResize();
	public static final Crop CROP = new Crop();
	public static final Resize RESIZE = new Resize();
	public static final ResizeByMaxSize RESIZE_BY_MAX_SIZE = new ResizeByMaxSize();
	public static final AddWaterMark ADD_WATER_MARK = new AddWaterMark();

	private ImageManipulatorFactory() {
		//Cant instantiate
	}

	/**
	 * Width and height are captured here, and the resize runs only when the returned manipulator
	 * is invoked.
	 */
	public static ImageManipulator resize(final int width, final int height) {
		return new ImageManipulator() {
			@Override
			public BufferedImage manipulate(final BufferedImage original) {
				return RESIZE.manipulate(original, width, height);
			}
		};
	}

	public static ImageManipulator cropAndResizeManipulator(final int width, final int height) {
		return new ImageManipulator() {
			@Override
			public BufferedImage manipulate(final BufferedImage original) {
				return CROP_AND_RESIZE.manipulate(original, width, height);
			}
		};
	}

	public static ImageManipulator crop(final int x1, final int y1, final int x2, final int y2) {
		return new ImageManipulator() {
			@Override
			public BufferedImage manipulate(final BufferedImage original) {
				return CROP.manipulate(original, x1, y1, x2, y2);
			}
		};
	}

	public static ImageManipulator resizeByMaxSize(final int size) {
		return new ImageManipulator() {
			@Override
			public BufferedImage manipulate(final BufferedImage original) {
				return RESIZE_BY_MAX_SIZE.manipulate(original, size);
			}
		};
	}

	/**
	 * The watermark image is captured by reference and drawn onto each image the manipulator
	 * receives.
	 */
	public static ImageManipulator addWaterMark(final BufferedImage waterMark) {
		return new ImageManipulator() {
			@Override
			public BufferedImage manipulate(final BufferedImage original) {
				return ADD_WATER_MARK.manipulate(original, waterMark);
			}
		};
	}

	/**
	 * Throws IOException when the bytes cannot be decoded or writing fails; formatName is an
	 * ImageIO writer format name such as png.
	 */
	public static byte[] manipulate(byte[] original, ImageManipulator manipulator, String formatName) throws IOException {
		final ByteArrayInputStream inputStream = new ByteArrayInputStream(original);
		final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			// ImageIO.read returns null when no registered reader recognises the bytes.
			final BufferedImage originalImage = ImageIO.read(inputStream);
			if (originalImage == null) {
				throw new IOException("Unknown image format");
			}
			ImageIO.write(manipulator.manipulate(originalImage), formatName, outputStream);

			return outputStream.toByteArray();
		} finally {
			inputStream.close();
			outputStream.close();
		}
	}

}
