/*
 * Shows the escaped post index after a fixed label; a null index passes null, which leaves the
 * line hidden.
 */
package ru.cyneza.geo.gui.components.infocard.component;

import ru.cyneza.geo.gui.style.Style;
import ru.cyneza.geo.models.geoobject.building.Building;

public class JBuildingPostIndexComponent extends JInfoLineComponent {

    private static final long serialVersionUID = 1L;

    public JBuildingPostIndexComponent(Building building, Style style) {
        super(building.getPostIndex() == null ? null : "Индекс: " + escape(building.getPostIndex()), style);
    }
}
