/*
 * Base for image processors that leaves subclasses only getManipulator to supply. process first
 * detects the input format and decodes the image. It then asks the subclass for a manipulator for
 * that image and applies it through ImageManipulatorFactory, writing in the same format. Finally
 * it decodes the output to report its size. Any IOException, including an unknown format, reaches
 * the caller as an IllegalArgumentException.
 */
package ru.cyneza.geo.services.imaging;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import ru.cyneza.geo.imaging.manip.ImageManipulator;
import ru.cyneza.geo.imaging.manip.ImageManipulatorFactory;

/**
 * Applies a manipulator to the image and writes the result in the format the image came in.
 * Bytes that are no readable image are an error.
 */
abstract class AbstractImageProccessor implements ImageProccessor {

    protected abstract ImageManipulator getManipulator(BufferedImage image);

    @Override
    public ImageProccessResponse process(byte[] image) {
        try {
            // The format is read first, so bytes of an unknown format fail with "Unknown image
            // format" before any decoding.
            String format = readFormat(image);
            BufferedImage original = ImageIO.read(new ByteArrayInputStream(image));
            byte[] data = ImageManipulatorFactory.manipulate(image, getManipulator(original), format);
            // The output is decoded again only to measure it, because the manipulator may have
            // changed the size.
            BufferedImage result = ImageIO.read(new ByteArrayInputStream(data));
            return new ImageProccessResponse(data, new Dimenssion(result.getWidth(), result.getHeight()), format);
        } catch (IOException e) {
            // Wrapped in an unchecked exception, so callers of process need not handle
            // IOException.
            throw new IllegalArgumentException("Can't process image: " + e.getMessage(), e);
        }
    }

    /**
     * The lower-case name of the image's format, e.g. "png" or "jpeg".
     */
    protected static String readFormat(byte[] image) throws IOException {
        ImageInputStream input = ImageIO.createImageInputStream(new ByteArrayInputStream(image));
        try {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
            if (!readers.hasNext()) {
                throw new IOException("Unknown image format");
            }
            // Only the first matching reader counts. Its format name is lower-cased, e.g. "JPEG"
            // becomes "jpeg".
            return readers.next().getFormatName().toLowerCase();
        } finally {
            // Closed in finally, so the stream is released even when no reader is found.
            input.close();
        }
    }
}
