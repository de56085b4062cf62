/*
 * JPA DAO for AdvertismentContract that adds no queries: EJB3Dao does all the work once
 * getPersitentClass tells it the entity class, and the two constructors either take nothing or
 * pass an EntityManager up.
 */
package ru.cyneza.geo.dao.ejb3;

import javax.persistence.EntityManager;

import ru.cyneza.geo.dao.AdvertismentContractDao;
import ru.cyneza.geo.models.advertisment.AdvertismentContract;

public class EJB3AdvertismentContractDao extends EJB3Dao<AdvertismentContract> implements AdvertismentContractDao {
    private static final long serialVersionUID = 1L;

    public EJB3AdvertismentContractDao() {
    }

    public EJB3AdvertismentContractDao(EntityManager entityManager) {
        super(entityManager);
    }

    @Override
    public Class<AdvertismentContract> getPersitentClass() {
        return AdvertismentContract.class;
    }
}
