/*
 * Adds no behaviour: it extends EJB3GenericDao with the same two constructors and only gives it
 * the ServerGenericDao type.
 */
package ru.cyneza.geo.dao.ejb3;

import javax.persistence.EntityManager;

import ru.cyneza.geo.dao.ServerGenericDao;

/**
 * The generic DAO Ejb3DaoManagerServer hands out.
 */
public class EJB3ServerGenericDao extends EJB3GenericDao implements ServerGenericDao {
    private static final long serialVersionUID = 1L;

    public EJB3ServerGenericDao() {
    }

    public EJB3ServerGenericDao(EntityManager entityManager) {
        super(entityManager);
    }
}
