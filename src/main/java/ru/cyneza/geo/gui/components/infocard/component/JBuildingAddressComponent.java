/*
 * Joins the escaped addresses of the given buildings with line breaks into one HTML text line,
 * then makes its font bold.
 */
package ru.cyneza.geo.gui.components.infocard.component;

import java.awt.Font;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

import ru.cyneza.geo.gui.style.Style;
import ru.cyneza.geo.models.geoobject.building.Building;

/**
 * The addresses of a building, one a line: a building on a corner has one address on each street.
 */
public class JBuildingAddressComponent extends JInfoLineComponent {

    private static final long serialVersionUID = 1L;

    public JBuildingAddressComponent(List<Building> buildings, Style style) {
        super(addresses(buildings), style);
        setFont(getFont().deriveFont(Font.BOLD));
    }

    private static String addresses(List<Building> buildings) {
        // LinkedHashSet drops repeated addresses and keeps first-seen order: buildings A, B, A
        // give two lines, A then B.
        Set<String> addresses = new LinkedHashSet<String>();
        for (Building building : buildings) {
            addresses.add(escape(building.getAddress()));
        }
        // An empty list gives an empty string, which JInfoLineComponent hides.
        return StringUtils.join(addresses, "<br>");
    }
}
