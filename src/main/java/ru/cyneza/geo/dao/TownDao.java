/*
 * Data access for Town, adding lookups by name, name prefix, name with a TownType or a type
 * string, phone code and branch, plus the districts and streets of a given town.
 */
package ru.cyneza.geo.dao;

import java.util.List;

import ru.cyneza.geo.models.geoobject.District;
import ru.cyneza.geo.models.geoobject.Street;
import ru.cyneza.geo.models.geoobject.Town;
import ru.cyneza.geo.models.geoobject.TownType;

public interface TownDao extends Dao<Town> {

    /**
     * Ids of the towns linked to the branch.
     */
    List<Long> findAllTownIdsInRsBranch(Long branchId);

    /**
     * Towns whose name or phone code starts with the given text.
     */
    List<Town> findByNameOrPhoneCode(String townName, String phoneCode);

    List<District> getDistrictsOf(Town town);

    List<Street> getStreetsOf(Town town);

    Town findByName(String name);

    List<Town> findAllByName(String name);

    List<Town> findByNameAndTownType(String name, TownType townType);

    List<Town> findTownsStartWith(String name);

    /**
     * Two overloads: the type given as a TownType entity or as a String.
     */
    Town findByNameAndType(String name, TownType type);

    Town findByNameAndType(String name, String type);

    Town getLike(Town object);
}
