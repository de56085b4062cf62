/*
 * Immutable pair of pixel width and height. AbstractImageProccessor.process uses it to report the
 * measured size of its output.
 */
package ru.cyneza.geo.services.imaging;

/**
 * Width and height of an image in pixels.
 */
public class Dimenssion {

    private final int width;
    private final int height;

    public Dimenssion(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
