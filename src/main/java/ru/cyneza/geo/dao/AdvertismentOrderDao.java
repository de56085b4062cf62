package ru.cyneza.geo.dao;

import java.util.Date;

import ru.cyneza.geo.models.advertisment.AdvertismentOrder;
import ru.cyneza.geo.models.advertisment.position.AdvertismentPosition;

/**
 * DAO of the advertisement orders.
 */
public interface AdvertismentOrderDao extends Dao<AdvertismentOrder> {
    /**
     * Whether an active order of the organization has a position of the given class on the date.
     */
    boolean hasActiveAdvertismentPosition(Long organizationId, Class<? extends AdvertismentPosition> positionClass, Date date);
}
