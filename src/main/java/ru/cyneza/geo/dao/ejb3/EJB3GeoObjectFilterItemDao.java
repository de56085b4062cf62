/*
 * JPA DAO for GeoObjectFilterItem. Everything is inherited from EJB3Dao, given
 * GeoObjectFilterItem.class through getPersitentClass; one constructor is empty, the other hands
 * an EntityManager to EJB3Dao.
 */
package ru.cyneza.geo.dao.ejb3;

import javax.persistence.EntityManager;

import ru.cyneza.geo.dao.GeoObjectFilterItemDao;
import ru.cyneza.geo.models.GeoObjectFilterItem;

public class EJB3GeoObjectFilterItemDao extends EJB3Dao<GeoObjectFilterItem> implements GeoObjectFilterItemDao {

    private static final long serialVersionUID = 1L;

    public EJB3GeoObjectFilterItemDao() {
    }

    public EJB3GeoObjectFilterItemDao(EntityManager entityManager) {
        super(entityManager);
    }

    @Override
    public Class<GeoObjectFilterItem> getPersitentClass() {
        return GeoObjectFilterItem.class;
    }
}
