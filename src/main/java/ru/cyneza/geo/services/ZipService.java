/*
 * Contract that extracts a named zip archive into an output folder.
 */
package ru.cyneza.geo.services;

/**
 * Unpacks zip archives.
 */
public interface ZipService {

    void unZipToFolder(String archiveFileName, String outFolder);
}
