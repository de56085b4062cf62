package ru.cyneza.geo.services;

import java.net.URL;

/**
 * Addresses on the server of the current request.
 */
public interface WebLocationService {

    /** protocol://host:port of the current request. */
    URL getLocalPath();

    /** The file's URL under the application's context path. */
    URL getLocalPathToFile(String fileName);
}
