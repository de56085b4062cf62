/*
 * Contract that saves an image file under a name and finds it again by that name, whatever its
 * extension.
 */
package ru.cyneza.geo.services;

import java.io.File;

/**
 * Image files kept by name in a folder of the web application.
 */
public interface SimpleImageManager {

    void saveImage(File image, String fileName);

    /** The stored file of that name (any extension), or null. */
    File getImageByName(String fileName);
}
