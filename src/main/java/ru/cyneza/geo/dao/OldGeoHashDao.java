/*
 * Project Dao of OldGeoHashPassword entries, looked up by user id.
 */
package ru.cyneza.geo.dao;

import ru.cyneza.geo.models.OldGeoHashPassword;

public interface OldGeoHashDao extends Dao<OldGeoHashPassword> {

    OldGeoHashPassword getHashFor(long userId);
}
