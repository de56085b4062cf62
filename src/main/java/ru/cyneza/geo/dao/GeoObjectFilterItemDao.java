/*
 * Project Dao of geo object filter items, with only the inherited operations.
 */
package ru.cyneza.geo.dao;

import ru.cyneza.geo.models.GeoObjectFilterItem;

public interface GeoObjectFilterItemDao extends Dao<GeoObjectFilterItem> {
}
