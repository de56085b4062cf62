/*
 * Project Dao of countries, with a lookup of one country by name.
 */
package ru.cyneza.geo.dao;

import ru.cyneza.geo.models.geoobject.Country;

public interface CountryDao extends Dao<Country> {

    Country findByName(String name);
}
