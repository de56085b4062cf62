/*
 * Data access for Street, adding two name searches within one town id, one by prefix and the Ex
 * one by the whole name.
 */
package ru.cyneza.geo.dao;

import java.util.List;

import ru.cyneza.geo.models.geoobject.Street;

public interface StreetDao extends Dao<Street> {

    /**
     * Streets of the town whose name starts with the given text, ignoring case.
     */
    List<Street> findAllByNameAndTown(Long town, String street);

    /**
     * Streets of the town with exactly the given name, ignoring case.
     */
    List<Street> findAllByNameAndTownEx(Long town, String street);
}
