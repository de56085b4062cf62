/*
 * Holds a geocoded Location together with its BoundedBox as a mutable pair. Both fields start null
 * and are set independently, so callers should not assume either one is present.
 */
package ru.cyneza.geo.services;

import ru.cyneza.geo.services.impl.geocoder.responses.BoundedBox;
import ru.cyneza.geo.services.impl.geocoder.responses.Location;

/**
 * Bean that use in service BuildingLocationService.
 *
 */
public class BuildingLocation {
    private Location location;
    private BoundedBox boundedBox;
    
    public void setLocation(Location location) {
        this.location = location;
    }
    public void setBoundedBox(BoundedBox boundedBox) {
        this.boundedBox = boundedBox;
    }
    public Location getLocation() {
        return location;
    }
    public BoundedBox getBoundedBox() {
        return boundedBox;
    }
    
}
