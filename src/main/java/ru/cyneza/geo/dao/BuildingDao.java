/*
 * Building queries and creation on the project's Long-keyed Dao. Street lookups take a collection
 * of street ids, so a caller resolves the streets first and can search several at once. Creation
 * needs a town, while the street is optional.
 */
package ru.cyneza.geo.dao;

import java.util.Collection;
import java.util.List;

import ru.cyneza.geo.models.geoobject.Street;
import ru.cyneza.geo.models.geoobject.Town;
import ru.cyneza.geo.models.geoobject.building.Building;

public interface BuildingDao extends Dao<Building> {

    /**
     * Buildings on the streets whose number starts with the given text.
     */
    List<Building> findByStreetAndiLikeNumber(Collection<Long> streetsId, String buildingNumber);

    /**
     * Buildings on the streets with exactly the given number, one for each number.
     */
    List<Building> findByStreetAndDistinctNumber(Collection<Long> streetsId, String buildingNumber);

    /**
     * Creates a building with the number in the town, on the street if one is given.
     */
    Building createByNumberStreetOrTown(Town town, Street street, String building);
}
