/*
 * JPA DAO for AdvertismentContractType with no methods of its own beyond getPersitentClass, which
 * tells EJB3Dao the entity class; the no-argument constructor and the EntityManager constructor
 * match the two that EJB3Dao offers.
 */
package ru.cyneza.geo.dao.ejb3;

import javax.persistence.EntityManager;

import ru.cyneza.geo.dao.AdvertismentContractTypeDao;
import ru.cyneza.geo.models.advertisment.AdvertismentContractType;

public class EJB3AdvertismentContractTypeDao extends EJB3Dao<AdvertismentContractType> implements AdvertismentContractTypeDao {
    private static final long serialVersionUID = 1L;

    public EJB3AdvertismentContractTypeDao() {
    }

    public EJB3AdvertismentContractTypeDao(EntityManager entityManager) {
        super(entityManager);
    }

    @Override
    public Class<AdvertismentContractType> getPersitentClass() {
        return AdvertismentContractType.class;
    }
}
