/*
 * The immutable result of an image compiler: the path the file saver answered, the width and
 * height in pixels, and the byte length of the saved file.
 */
package ru.cyneza.geo.assembler.copiers.advertisment.image;

/**
 * An image saved for the desktop: its file and its size in pixels and bytes.
 */
public class CompiledImage {

    private final String file;
    private final int width;
    private final int height;
    /**
     * The byte count of the encoded file as saved, not width times height.
     */
    private final int size;

    public CompiledImage(String file, int width, int height, int size) {
        this.file = file;
        this.width = width;
        this.height = height;
        this.size = size;
    }

    public String file() {
        return file;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public int size() {
        return size;
    }
}
