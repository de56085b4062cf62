/*
 * Immutable result of ImageProccessor.process. It bundles the output bytes, their measured size
 * and the format name read from the input.
 */
package ru.cyneza.geo.services.imaging;

/**
 * The processed image: its bytes, its size and the image format they are written in ("png",
 * "jpeg", ...).
 */
public class ImageProccessResponse {

    /**
     * The array is kept as passed and returned as is, so changes made through getData alter this
     * response.
     */
    private final byte[] data;
    private final Dimenssion dimenssion;
    private final String format;

    public ImageProccessResponse(byte[] data, Dimenssion dimenssion, String format) {
        this.data = data;
        this.dimenssion = dimenssion;
        this.format = format;
    }

    public byte[] getData() {
        return data;
    }

    public Dimenssion getDimenssion() {
        return dimenssion;
    }

    public String getFormat() {
        return format;
    }
}
