/*
 * An immutable record of an image's width, height and format; all three are set in the constructor
 * and only read afterwards.
 */
package ru.cyneza.geo.services.impl.utils;

/**
 * What is stored beside an image: its width, height and format (the file extension).
 */
public class Metadata {

    private final int width;
    private final int height;
    private final String format;

    public Metadata(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getFormat() {
        return format;
    }
}
