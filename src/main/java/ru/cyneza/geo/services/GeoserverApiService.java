package ru.cyneza.geo.services;

import org.w3c.dom.Document;

/**
 * The GeoServer that draws the map layers.
 */
public interface GeoserverApiService {

    /** The SLD of the layer's default style. */
    Document getDefaultStyle(String layer);
}
