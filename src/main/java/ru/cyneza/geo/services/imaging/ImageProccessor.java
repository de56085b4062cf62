/*
 * Single-method contract turning input image bytes into a processed response.
 */
package ru.cyneza.geo.services.imaging;

/**
 * Turns the bytes of an uploaded image into the bytes of one stored variant.
 */
public interface ImageProccessor {

    ImageProccessResponse process(byte[] image);
}
