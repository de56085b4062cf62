/*
 * Project Dao of districts. It looks a district up by name, lists its buildings, and lists a
 * town's districts, either all or by name prefix.
 */
package ru.cyneza.geo.dao;

import java.util.List;

import ru.cyneza.geo.models.geoobject.District;
import ru.cyneza.geo.models.geoobject.building.Building;

public interface DistrictDao extends Dao<District> {

    District findByName(String name);

    List<Building> findBuildings(District district);

    List<District> getAllInTown(Long townId);

    List<District> findAllStartWithInTown(String name, Long townId);
}
