// Stand-in for the daosupport library (com.googlecode.daosupport), which no registry serves:
// one EntityManager with its transaction, its generic DAO and one instance of each DAO asked for.
package com.googlecode.daosupport.dao.hibernate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;

import com.googlecode.daosupport.dao.Dao;
import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.daosupport.dao.DaoManagerListener;
import com.googlecode.daosupport.dao.EntityManagerBasedDao;
import com.googlecode.daosupport.dao.GenericDao;

class DaoManagerHibernate implements DaoManager {

    private final EntityManager entityManager;
    private final List<Class<?>> daoClasses;
    private final Map<Class<?>, Object> daos = new HashMap<Class<?>, Object>();
    private final List<DaoManagerListener> listeners = new ArrayList<DaoManagerListener>();
    private GenericDao genericDao;

    DaoManagerHibernate(EntityManager entityManager, List<Class<?>> daoClasses) {
        this.entityManager = entityManager;
        this.daoClasses = daoClasses;
    }

    public GenericDao getGenericDao() {
        if (genericDao == null) {
            genericDao = new GenericDaoHibernate(entityManager);
        }
        return genericDao;
    }

    public synchronized <T> T getDao(Class<T> daoClass) {
        Object dao = daos.get(daoClass);
        if (dao == null) {
            dao = createDao(daoClass);
            daos.put(daoClass, dao);
            if (dao instanceof Dao) {
                for (DaoManagerListener listener : listeners) {
                    listener.daoCreated((Dao<?, ?>) dao);
                }
            }
        }
        return daoClass.cast(dao);
    }

    private Object createDao(Class<?> daoClass) {
        for (Class<?> implementation : daoClasses) {
            if (daoClass.isAssignableFrom(implementation)) {
                try {
                    Object dao = implementation.newInstance();
                    if (dao instanceof EntityManagerBasedDao) {
                        ((EntityManagerBasedDao) dao).setEntityManager(entityManager);
                    }
                    return dao;
                } catch (Exception e) {
                    throw new IllegalStateException("Can't create DAO " + implementation.getName(), e);
                }
            }
        }
        throw new IllegalArgumentException("No DAO implements " + daoClass.getName());
    }

    public void addListener(DaoManagerListener listener) {
        listeners.add(listener);
    }

    public void begin() {
        EntityTransaction transaction = entityManager.getTransaction();
        if (!transaction.isActive()) {
            transaction.begin();
        }
    }

    public void commit() {
        EntityTransaction transaction = entityManager.getTransaction();
        if (transaction.isActive()) {
            transaction.commit();
        }
    }

    public void close() {
        if (entityManager.isOpen()) {
            if (entityManager.getTransaction().isActive()) {
                entityManager.getTransaction().rollback();
            }
            entityManager.close();
        }
    }
}
