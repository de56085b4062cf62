/*
 * JPA DAO for AdvertismentOrder that names its entity class for EJB3Dao and adds one check:
 * whether an organization has, on a given date, an active order holding a position of a given
 * AdvertismentPosition subclass.
 */
package ru.cyneza.geo.dao.ejb3;

import java.util.Date;

import javax.persistence.EntityManager;

import ru.cyneza.geo.dao.AdvertismentOrderDao;
import ru.cyneza.geo.models.advertisment.AdvertismentOrder;
import ru.cyneza.geo.models.advertisment.position.AdvertismentPosition;

public class EJB3AdvertismentOrderDao extends EJB3Dao<AdvertismentOrder> implements AdvertismentOrderDao {
    private static final long serialVersionUID = 1L;

    public EJB3AdvertismentOrderDao() {
    }

    public EJB3AdvertismentOrderDao(EntityManager entityManager) {
        super(entityManager);
    }

    @Override
    public Class<AdvertismentOrder> getPersitentClass() {
        return AdvertismentOrder.class;
    }

    @Override
    public boolean hasActiveAdvertismentPosition(Long organizationId, Class<? extends AdvertismentPosition> positionClass,
            Date date) {
        // The entity name is the subclass's fully qualified name, so positions of that class,
        // subclasses included, are counted. BETWEEN includes both ends, so an order whose startAt
        // or endAt equals the date still counts. The count is read as Number and any value above 0
        // gives true.
        return ((Number) getEntityManager().createQuery("select count(p) from " + positionClass.getName() + " p"
                + " where p.order.organization.id = :organizationId and p.order.status = :status"
                + " and :date between p.order.startAt and p.order.endAt")
                .setParameter("organizationId", organizationId)
                .setParameter("status", AdvertismentOrder.Status.ACTIVE)
                .setParameter("date", date)
                .getSingleResult()).longValue() > 0;
    }
}
