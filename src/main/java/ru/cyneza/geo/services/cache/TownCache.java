/*
 * Contract that finds a town by its name, ignoring case, together with its type.
 */
package ru.cyneza.geo.services.cache;

import ru.cyneza.geo.models.geoobject.Town;
import ru.cyneza.geo.models.geoobject.TownType;

/**
 * Towns by name (case ignored) and type.
 */
public interface TownCache {

    Town findByNameAndType(String name, TownType type);
}
