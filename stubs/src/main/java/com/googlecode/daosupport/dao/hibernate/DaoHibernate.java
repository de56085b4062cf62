// Stand-in for the daosupport library (com.googlecode.daosupport), which no registry serves:
// the base of DAOs that work through JPA and the Hibernate session under it.
package com.googlecode.daosupport.dao.hibernate;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.googlecode.daosupport.dao.Dao;
import com.googlecode.daosupport.dao.EntityManagerBasedDao;

public abstract class DaoHibernate<K extends Serializable, T> implements Dao<K, T>, EntityManagerBasedDao {

    protected final Logger logger = LoggerFactory.getLogger(getClass());

    private EntityManager entityManager;

    /** Zero means no limit. */
    private int resultLimit;

    public abstract Class<T> getPersitentClass();

    public EntityManager getEntityManager() {
        return entityManager;
    }

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public Session getSession() {
        return (Session) entityManager.getDelegate();
    }

    public T findById(K id) {
        return id == null ? null : entityManager.find(getPersitentClass(), id);
    }

    public void removeById(K id) {
        T entity = findById(id);
        if (entity != null) {
            entityManager.remove(entity);
        }
    }

    public int getResultLimit() {
        return resultLimit;
    }

    public Dao<K, T> setResultLimit(int resultLimit) {
        this.resultLimit = resultLimit;
        return this;
    }

    /** A query whose results are capped by the result limit. */
    protected Query createReadQuery(String queryText) {
        Query query = entityManager.createQuery(queryText);
        if (resultLimit != 0) {
            query.setMaxResults(resultLimit);
        }
        return query;
    }

    protected Criteria createCriteria() {
        return createCriteria(getPersitentClass());
    }

    protected Criteria createCriteria(Class<?> clazz) {
        Criteria criteria = getSession().createCriteria(clazz);
        if (resultLimit != 0) {
            criteria.setMaxResults(resultLimit);
        }
        return criteria;
    }

    /** The first element, or null for an empty list. */
    @SuppressWarnings("unchecked")
    public static <E> E firstOrNull(List<?> result) {
        return result.isEmpty() ? null : (E) result.get(0);
    }

    /** The only element, null for an empty list; more than one is an error. */
    public static <E> E firstOrNullCheck(List<?> result) {
        if (result.size() > 1) {
            throw new IllegalStateException("Many result. Need one or zero");
        }
        return firstOrNull(result);
    }
}
