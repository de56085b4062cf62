/*
 * JPA DAO for AdvertismentPositionDefaultPrice. All of its operations are inherited from EJB3Dao;
 * the class only reports its entity type through getPersitentClass and offers an empty constructor
 * and one that hands an EntityManager to the superclass.
 */
package ru.cyneza.geo.dao.ejb3;

import javax.persistence.EntityManager;

import ru.cyneza.geo.dao.AdvertismentPositionDefaultPriceDao;
import ru.cyneza.geo.models.advertisment.AdvertismentPositionDefaultPrice;

public class EJB3AdvertismentPositionDefaultPriceDao extends EJB3Dao<AdvertismentPositionDefaultPrice> implements AdvertismentPositionDefaultPriceDao {
    private static final long serialVersionUID = 1L;

    public EJB3AdvertismentPositionDefaultPriceDao() {
    }

    public EJB3AdvertismentPositionDefaultPriceDao(EntityManager entityManager) {
        super(entityManager);
    }

    @Override
    public Class<AdvertismentPositionDefaultPrice> getPersitentClass() {
        return AdvertismentPositionDefaultPrice.class;
    }
}
