/*
 * Desktop DAO manager that reuses Ejb3DaoManager's DAOs and adds the RemoteContextDao.
 */
package ru.cyneza.geo.dao.ejb3;

import javax.persistence.EntityManager;

import ru.cyneza.geo.dao.DaoManagerDesktop;
import ru.cyneza.geo.dao.RemoteContextDao;

/**
 * The desktop client's DAO manager: the JPA DAOs over one EntityManager of the local database.
 */
public class Ejb3DaoManagerDesktop extends Ejb3DaoManager implements DaoManagerDesktop {

    public Ejb3DaoManagerDesktop(EntityManager em) {
        super(em);
    }

    @Override
    public RemoteContextDao getRemoteContextDao() {
        // Builds a new DAO on each call, all sharing the manager's one EntityManager.
        return new EJB3RemoteContextDao(getEntityManager());
    }
}
