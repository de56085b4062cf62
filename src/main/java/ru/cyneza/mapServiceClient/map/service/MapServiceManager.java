/*
 * Declares a source of Thrift map API clients cached by client class and locale, with a town id
 * set for the map requests made through them.
 */
package ru.cyneza.mapServiceClient.map.service;

import java.util.Locale;

/**
 * Thrift clients of the map API servers for one thread; {@link #close()} closes their connections.
 */
public interface MapServiceManager {

    /** The town the map requests of this manager are about. */
    void setTownId(Long townId);

    /**
     * A client of the generated Thrift class (e.g. MapService.Client) connected to the server for
     * the locale; one client per class and locale is kept until {@link #close()}.
     */
    <T> T getClient(Class<T> clientClass, Locale locale);

    void close();
}
