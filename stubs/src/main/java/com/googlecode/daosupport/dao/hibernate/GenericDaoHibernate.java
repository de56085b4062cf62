// Stand-in for the daosupport library (com.googlecode.daosupport), which no registry serves:
// the GenericDao of a DaoManager, over its EntityManager.
package com.googlecode.daosupport.dao.hibernate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import com.googlecode.daosupport.dao.GenericDao;
import com.googlecode.daosupport.dao.Order;
import com.googlecode.daosupport.dao.filter.DefaultFilter;

class GenericDaoHibernate implements GenericDao {

    private final EntityManager entityManager;

    /** Zero means no limit. */
    private int resultLimit;

    GenericDaoHibernate(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public <T> List<T> findAll(Class<T> clazz) {
        return findAll(clazz, new DefaultFilter());
    }

    public <T> List<T> findAll(Class<T> clazz, DefaultFilter filter) {
        return findAll(clazz, filter, new Order[0]);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Class<T> clazz, DefaultFilter filter, Order[] orders) {
        StringBuilder jpql = new StringBuilder("select o from ").append(clazz.getName()).append(" o");
        List<String> conditions = filter.getConditions();
        for (int i = 0; i < conditions.size(); i++) {
            jpql.append(i == 0 ? " where " : " and ").append(conditions.get(i));
        }
        for (int i = 0; i < orders.length; i++) {
            jpql.append(i == 0 ? " order by " : ", ").append("o.").append(orders[i].getProperty())
                    .append(orders[i].isAscending() ? " asc" : " desc");
        }
        Query query = entityManager.createQuery(jpql.toString());
        List<Object> values = filter.getValues();
        for (int i = 0; i < values.size(); i++) {
            query.setParameter("p" + i, values.get(i));
        }
        if (resultLimit != 0) {
            query.setMaxResults(resultLimit);
        }
        return query.getResultList();
    }

    public <T> List<T> findAllByProperty(Class<T> clazz, String property, Object value) {
        return findAll(clazz, new DefaultFilter().eq(property, value));
    }

    public <T> List<T> findAllByPropertyStartWith(Class<T> clazz, String property, String prefix) {
        return findAll(clazz, new DefaultFilter().ilike(property, prefix + "%"), new Order[] { Order.asc(property) });
    }

    public <T> T findById(Class<T> clazz, Serializable id) {
        return id == null ? null : entityManager.find(clazz, id);
    }

    public <T> List<T> resolveIds(Class<T> clazz, List<Long> ids) {
        List<T> result = new ArrayList<T>();
        for (Long id : ids) {
            T found = findById(clazz, id);
            if (found != null) {
                result.add(found);
            }
        }
        return result;
    }

    public void save(Object entity) {
        if (entityManager.contains(entity)) {
            return;
        }
        Object id = entityManager.getEntityManagerFactory().getPersistenceUnitUtil().getIdentifier(entity);
        if (id == null || entityManager.find(entity.getClass(), id) == null) {
            entityManager.persist(entity);
        } else {
            entityManager.merge(entity);
        }
    }

    public void remove(Object entity) {
        entityManager.remove(entityManager.contains(entity) ? entity : entityManager.merge(entity));
    }

    public GenericDao setResultLimit(int resultLimit) {
        this.resultLimit = resultLimit;
        return this;
    }
}
