/*
 * Shows the floor count after a fixed label, or passes null when the building has no floor, so the
 * line stays hidden.
 */
package ru.cyneza.geo.gui.components.infocard.component;

import ru.cyneza.geo.gui.style.Style;
import ru.cyneza.geo.models.geoobject.building.Building;

public class JBuildingFloorComponent extends JInfoLineComponent {

    private static final long serialVersionUID = 1L;

    public JBuildingFloorComponent(Building building, Style style) {
        super(building.getFloor() == null ? null : "Этажность: " + building.getFloor(), style);
    }
}
