/*
 * Lookup-type DAO for StreetType, taking its name and full-name lookups from TypeDao.
 */
package ru.cyneza.geo.dao;

import ru.cyneza.geo.models.geoobject.StreetType;

public interface StreetTypeDao extends TypeDao<StreetType> {
}
