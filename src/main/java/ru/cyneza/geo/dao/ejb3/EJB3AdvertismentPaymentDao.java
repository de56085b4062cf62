/*
 * JPA DAO for AdvertismentPayment with no queries of its own: EJB3Dao does the work, given
 * AdvertismentPayment.class from getPersitentClass; the second constructor passes an EntityManager
 * up.
 */
package ru.cyneza.geo.dao.ejb3;

import javax.persistence.EntityManager;

import ru.cyneza.geo.dao.AdvertismentPaymentDao;
import ru.cyneza.geo.models.advertisment.AdvertismentPayment;

public class EJB3AdvertismentPaymentDao extends EJB3Dao<AdvertismentPayment> implements AdvertismentPaymentDao {
    private static final long serialVersionUID = 1L;

    public EJB3AdvertismentPaymentDao() {
    }

    public EJB3AdvertismentPaymentDao(EntityManager entityManager) {
        super(entityManager);
    }

    @Override
    public Class<AdvertismentPayment> getPersitentClass() {
        return AdvertismentPayment.class;
    }
}
