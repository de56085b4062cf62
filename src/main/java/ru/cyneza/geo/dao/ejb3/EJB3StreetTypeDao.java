/*
 * JPA DAO for StreetType that takes the name and full-name lookups from EJB3TypeDao and only
 * supplies StreetType.class through getPersitentClass.
 */
package ru.cyneza.geo.dao.ejb3;

import javax.persistence.EntityManager;

import ru.cyneza.geo.dao.StreetTypeDao;
import ru.cyneza.geo.models.geoobject.StreetType;

public class EJB3StreetTypeDao extends EJB3TypeDao<StreetType> implements StreetTypeDao {

    private static final long serialVersionUID = 1L;

    public EJB3StreetTypeDao() {
    }

    public EJB3StreetTypeDao(EntityManager entityManager) {
        super(entityManager);
    }

    @Override
    public Class<StreetType> getPersitentClass() {
        return StreetType.class;
    }
}
