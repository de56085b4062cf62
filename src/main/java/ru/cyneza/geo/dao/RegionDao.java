/*
 * Data access for Region, adding lookup of one region by name.
 */
package ru.cyneza.geo.dao;

import ru.cyneza.geo.models.geoobject.Region;

public interface RegionDao extends Dao<Region> {

    Region findByName(String region);
}
