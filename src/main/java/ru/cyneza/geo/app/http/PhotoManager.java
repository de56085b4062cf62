/*
 * Reads one map object's photo as an image from the base address in the settings, or from a photos
 * folder under the work directory when none is set. The id and ".jpg" are appended straight to the
 * base, so the base must end in a slash. A missing file reads as no photo; any other read failure
 * is thrown.
 */
package ru.cyneza.geo.app.http;

import java.awt.Image;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

import ru.cyneza.geo.gui.components.browser.Directory;
import ru.cyneza.geo.managers.SettingsManager;

/**
 * Loads the photos of map objects from the photo address of the settings ("photo.url", an http
 * or file address ending in a slash; by default the photos folder of the work folder), one
 * "id.jpg" per object.
 */
public class PhotoManager {

    private final SettingsManager settingsManager;

    public PhotoManager(SettingsManager settingsManager) {
        this.settingsManager = settingsManager;
    }

    /**
     * Returns null when the object has no photo.
     */
    public Image loadPhoto(Long id) throws IOException {
        String base = settingsManager.get("photo.url", Directory.getWorkDir().toURI() + "photos/");
        try {
            return ImageIO.read(new URL(base + id + ".jpg"));
        } catch (IOException e) {
            // ImageIO wraps a failure to open the URL in an IIOException, so the
            // FileNotFoundException that a missing file or an http 404 raises arrives as its
            // cause. Every other IOException is rethrown unchanged.
            if (e.getCause() instanceof FileNotFoundException) {
                return null;
            }
            throw e;
        }
    }
}
