package ru.cyneza.geo.dao;

import ru.cyneza.geo.models.advertisment.AdvertismentContractType;

/**
 * DAO of the kinds of advertisement contracts.
 */
public interface AdvertismentContractTypeDao extends Dao<AdvertismentContractType> {
}
