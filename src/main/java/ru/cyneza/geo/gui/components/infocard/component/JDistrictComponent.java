/*
 * Builds the bold escaped district name, adding a line break and the town's escaped full name only
 * when the district has a town.
 */
package ru.cyneza.geo.gui.components.infocard.component;

import ru.cyneza.geo.gui.style.Style;
import ru.cyneza.geo.models.geoobject.District;

/**
 * The district's name and, under it, its town.
 */
public class JDistrictComponent extends JInfoLineComponent {

    private static final long serialVersionUID = 1L;

    public JDistrictComponent(District district, Style style) {
        super("<b>" + escape(district.getName()) + "</b>"
                + (district.getTown() == null ? "" : "<br>" + escape(district.getTown().getFullName())), style);
    }
}
