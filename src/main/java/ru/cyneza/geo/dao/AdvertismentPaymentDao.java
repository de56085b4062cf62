package ru.cyneza.geo.dao;

import ru.cyneza.geo.models.advertisment.AdvertismentPayment;

/**
 * DAO of the payments for advertisement orders.
 */
public interface AdvertismentPaymentDao extends Dao<AdvertismentPayment> {
}
