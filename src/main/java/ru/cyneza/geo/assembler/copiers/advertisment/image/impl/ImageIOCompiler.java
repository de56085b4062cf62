/*
 * Decodes a position's image bytes with ImageIO, re-encodes them as PNG and gives the PNG bytes to
 * the file saver. The path the saver answers becomes the compiled image's file, alongside the
 * decoded size.
 */
package ru.cyneza.geo.assembler.copiers.advertisment.image.impl;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import ru.cyneza.geo.assembler.copiers.advertisment.image.CompiledImage;
import ru.cyneza.geo.assembler.copiers.advertisment.image.ImageCompiler;
import ru.cyneza.geo.models.advertisment.position.AdvertismentPosition;

/**
 * Reads any image ImageIO knows and saves it as PNG.
 */
public class ImageIOCompiler implements ImageCompiler {

    @Override
    public CompiledImage compile(byte[] data, AdvertismentPosition.FileSaver fileSaver, AdvertismentPosition position) throws IOException {
        // ImageIO.read answers null when no reader recognises the data, so both null data and an
        // unknown format end in the same IOException.
        BufferedImage image = data == null ? null : ImageIO.read(new ByteArrayInputStream(data));
        if (image == null) {
            throw new IOException("Not an image in " + position);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // The reported size is the length of the PNG that was written, not of the input data.
        byte[] bytes = png.toByteArray();
        return new CompiledImage(fileSaver.saveFile(bytes, "png"), image.getWidth(), image.getHeight(), bytes.length);
    }
}
