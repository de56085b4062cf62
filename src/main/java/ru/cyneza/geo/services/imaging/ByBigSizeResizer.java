/*
 * Builds its manipulator once in the constructor and returns it for every image, ignoring the
 * image passed to getManipulator.
 */
package ru.cyneza.geo.services.imaging;

import java.awt.image.BufferedImage;

import ru.cyneza.geo.imaging.manip.ImageManipulator;
import ru.cyneza.geo.imaging.manip.ImageManipulatorFactory;

/**
 * Scales the image down, keeping its proportions, so that its bigger side is at most size.
 */
public class ByBigSizeResizer extends AbstractImageProccessor {

    private final ImageManipulator manipulator;

    public ByBigSizeResizer(int size) {
        // All sizing is left to resizeByMaxSize, and the size stays fixed for the life of the
        // instance.
        manipulator = ImageManipulatorFactory.resizeByMaxSize(size);
    }

    @Override
    protected ImageManipulator getManipulator(BufferedImage image) {
        return manipulator;
    }
}
