package ru.cyneza.geo.assembler.copiers.advertisment.image;

import java.io.IOException;

import ru.cyneza.geo.models.advertisment.position.AdvertismentPosition;

/**
 * Turns the image of an advertisement position into a file the desktop shows.
 */
public interface ImageCompiler {

    /**
     * @throws IOException when the data is not an image
     */
    CompiledImage compile(byte[] data, AdvertismentPosition.FileSaver fileSaver, AdvertismentPosition position) throws IOException;
}
