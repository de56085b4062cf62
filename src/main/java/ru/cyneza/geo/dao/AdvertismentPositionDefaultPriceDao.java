package ru.cyneza.geo.dao;

import ru.cyneza.geo.models.advertisment.AdvertismentPositionDefaultPrice;

/**
 * DAO of the default prices of advertisement positions.
 */
public interface AdvertismentPositionDefaultPriceDao extends Dao<AdvertismentPositionDefaultPrice> {
}
