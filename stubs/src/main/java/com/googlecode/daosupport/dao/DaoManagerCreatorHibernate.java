// Stand-in for the daosupport library (com.googlecode.daosupport), which no registry serves:
// the DaoManagerCreator over the application's EntityManagerFactory and DaoManagerFactory.
package com.googlecode.daosupport.dao;

import javax.persistence.EntityManagerFactory;

public class DaoManagerCreatorHibernate implements DaoManagerCreator {

    private final DaoManagerFactory daoManagerFactory;
    private final EntityManagerFactory entityManagerFactory;

    public DaoManagerCreatorHibernate(DaoManagerFactory daoManagerFactory, EntityManagerFactory entityManagerFactory) {
        this.daoManagerFactory = daoManagerFactory;
        this.entityManagerFactory = entityManagerFactory;
    }

    public DaoManager createDaoManager() {
        return daoManagerFactory.createDaoManager(entityManagerFactory.createEntityManager());
    }
}
