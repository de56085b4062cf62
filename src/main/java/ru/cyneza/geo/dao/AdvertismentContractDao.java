package ru.cyneza.geo.dao;

import ru.cyneza.geo.models.advertisment.AdvertismentContract;

/**
 * DAO of the advertisement contracts.
 */
public interface AdvertismentContractDao extends Dao<AdvertismentContract> {
}
