/*
 * Passes on the escaped name; a null name escapes to an empty string, so the line is hidden
 * instead of showing anything.
 */
package ru.cyneza.geo.gui.components.infocard.component;

import ru.cyneza.geo.gui.style.Style;
import ru.cyneza.geo.models.geoobject.GeoObject;

/**
 * The object's own name, if it has one.
 */
public class JGeoobjectNameComponent extends JInfoLineComponent {

    private static final long serialVersionUID = 1L;

    public JGeoobjectNameComponent(GeoObject geoObject, Style style) {
        super(escape(geoObject.getName()), style);
    }
}
