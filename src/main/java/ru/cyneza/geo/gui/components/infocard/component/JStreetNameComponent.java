/*
 * Builds the bold escaped street name and, if the street has a town, a second line with the town's
 * escaped full name; with no town only the name shows.
 */
package ru.cyneza.geo.gui.components.infocard.component;

import ru.cyneza.geo.gui.style.Style;
import ru.cyneza.geo.models.geoobject.Street;

/**
 * The street's name and, under it, its town.
 */
public class JStreetNameComponent extends JInfoLineComponent {

    private static final long serialVersionUID = 1L;

    public JStreetNameComponent(Street street, Style style) {
        super("<b>" + escape(street.getName()) + "</b>"
                + (street.getTown() == null ? "" : "<br>" + escape(street.getTown().getFullName())), style);
    }
}
