/*
 * Static lookup of the client's work folder, worked out afresh on each call.
 */
package ru.cyneza.geo.gui.components.browser;

import java.io.File;

/**
 * The client's work folder: the system property geo.workdir, else ".cyneza-geo" in the user's
 * home. It holds the local database, the layer files, the settings and the pages the client
 * writes.
 */
public class Directory {

    private Directory() {
    }

    public static File getWorkDir() {
        File dir = new File(System.getProperty("geo.workdir", new File(System.getProperty("user.home"), ".cyneza-geo").getPath()));
        // mkdirs also makes missing parent folders and leaves an existing folder as it is.
        dir.mkdirs();
        return dir;
    }
}
