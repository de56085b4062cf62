/*
 * Static wrapper over CropAndResizer for stored image bytes.
 */
package ru.cyneza.geo.models.social;

import ru.cyneza.geo.services.imaging.CropAndResizer;
import ru.cyneza.geo.services.imaging.ImageProccessResponse;

/**
 * Image changes on the bytes of a stored image.
 */
public class ImageHelper2 {

    /**
     * The centred part of the image with the proportions of width x height, scaled to that size,
     * in the image's own format.
     */
    public static ImageProccessResponse cropAndResize(byte[] image, int width, int height) {
        // Builds a new CropAndResizer for each call, so no resizer state is shared between calls.
        return new CropAndResizer(width, height).process(image);
    }
}
