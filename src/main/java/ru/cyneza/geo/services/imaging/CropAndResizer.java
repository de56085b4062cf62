/*
 * Always outputs exactly width x height. The crop-and-resize manipulator is created once and
 * reused for every image, whatever its size.
 */
package ru.cyneza.geo.services.imaging;

import java.awt.image.BufferedImage;

import ru.cyneza.geo.imaging.manip.ImageManipulator;
import ru.cyneza.geo.imaging.manip.ImageManipulatorFactory;

/**
 * Cuts the centred part with the proportions of width x height and scales it to that size.
 */
public class CropAndResizer extends AbstractImageProccessor {

    private final ImageManipulator manipulator;

    public CropAndResizer(int width, int height) {
        // width and height set both the crop proportions and the output size. For example, 100 and
        // 75 give a 4:3 crop scaled to 100 x 75.
        manipulator = ImageManipulatorFactory.cropAndResizeManipulator(width, height);
    }

    @Override
    protected ImageManipulator getManipulator(BufferedImage image) {
        return manipulator;
    }
}
