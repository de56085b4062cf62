/*
 * Contract for a store of Style objects keyed by style name, with Style to XML conversion both
 * ways and a saveAll call.
 */
package ru.cyneza.geo.models.layers.container;

import ru.cyneza.geo.models.layers.Style;

/**
 * A store of layer styles by style name.
 */
public interface StyleContainer {

    Style getStyle(String styleName);

    void addStyle(Style style);

    void removeStyle(String styleName);

    void saveAll();

    String getStyleXML(Style style);

    Style getStyleFromXml(String xml);
}
