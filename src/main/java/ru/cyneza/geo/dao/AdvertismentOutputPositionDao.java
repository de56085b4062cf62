/*
 * Daosupport DAO of advertisement output preferences, looked up by a position's class name.
 */
package ru.cyneza.geo.dao;

import com.googlecode.daosupport.dao.Dao;

import ru.cyneza.geo.models.advertisment.position.AdvertismentOutputPreferences;

public interface AdvertismentOutputPositionDao extends Dao<Long, AdvertismentOutputPreferences> {

    AdvertismentOutputPreferences getPreferencesByPosition(String positionClassName);
}
