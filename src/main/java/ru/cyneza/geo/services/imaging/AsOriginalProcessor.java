/*
 * Chooses its manipulator from the image's own size: it returns one that keeps the image unchanged
 * when it already fits the bounds, and a proportional resize otherwise.
 */
package ru.cyneza.geo.services.imaging;

import java.awt.image.BufferedImage;

import ru.cyneza.geo.imaging.manip.ImageManipulator;
import ru.cyneza.geo.imaging.manip.ImageManipulatorFactory;

/**
 * Keeps the image as it is when it fits into maxWidth x maxHeight; a bigger one is scaled down,
 * keeping its proportions, until it fits.
 */
public class AsOriginalProcessor extends AbstractImageProccessor {

    private final int maxWidth;
    private final int maxHeight;

    public AsOriginalProcessor(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    protected ImageManipulator getManipulator(BufferedImage image) {
        // The scale is the tighter of the two ratios, capped at 1 so images are never enlarged.
        // For example, 2000 x 1000 into 1024 x 768 gives min(0.512, 0.768) = 0.512, so the result
        // is 1024 x 512.
        double scale = Math.min(1.0, Math.min((double) maxWidth / image.getWidth(), (double) maxHeight / image.getHeight()));
        if (scale == 1.0) {
            return new ImageManipulator() {
                @Override
                public BufferedImage manipulate(BufferedImage original) {
                    return original;
                }
            };
        }
        // The cast truncates, and max(1, ...) keeps a very thin image from ending with a
        // zero-pixel side.
        return ImageManipulatorFactory.resize(Math.max(1, (int) (image.getWidth() * scale)),
                Math.max(1, (int) (image.getHeight() * scale)));
    }
}
