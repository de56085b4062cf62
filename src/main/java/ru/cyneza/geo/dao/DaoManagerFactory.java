/*
 * Builds DAO managers for the desktop client. One EntityManagerFactory is made lazily and kept.
 * Each createDaoManager call wraps a fresh EntityManager from that factory in a new
 * Ejb3DaoManagerDesktop.
 */
package ru.cyneza.geo.dao;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import ru.cyneza.geo.dao.ejb3.Ejb3DaoManagerDesktop;

/**
 * Opens DAO managers on the desktop client's local database: an embedded Derby database in the
 * given folder, made on first use and brought up to the mappings of the persistence unit "geo".
 */
public class DaoManagerFactory {

    private final String databasePath;
    private EntityManagerFactory entityManagerFactory;

    public DaoManagerFactory(String databasePath) {
        this.databasePath = databasePath;
    }

    public DaoManagerDesktop createDaoManager() {
        return new Ejb3DaoManagerDesktop(getEntityManagerFactory().createEntityManager());
    }

    /**
     * Synchronized so that concurrent first calls build only one factory.
     */
    public synchronized EntityManagerFactory getEntityManagerFactory() {
        if (entityManagerFactory == null) {
            Map<String, String> params = new HashMap<String, String>();
            // With create=true, Derby creates the database when the folder holds none.
            params.put("hibernate.connection.url", "jdbc:derby:" + databasePath + ";create=true");
            // update makes Hibernate add the tables and columns the mappings need at startup
            // without dropping existing data.
            params.put("hibernate.hbm2ddl.auto", "update");
            entityManagerFactory = Persistence.createEntityManagerFactory("geo", params);
        }
        return entityManagerFactory;
    }
}
