/*
 * Generic JPA data access for entities with Long ids, built on an EntityManager that is supplied
 * through the constructor or setEntityManager. Subclasses supply the entity class through
 * getPersitentClass, and the public find, remove and save methods pass it to the protected *Impl
 * helpers, which take the class as a parameter. Query results can be made cacheable through
 * Hibernate, controlled by one static flag that every DAO shares. A per-instance resultLimit,
 * where 0 means no limit, caps only the queries built by createQueryWithParams and the lookups in
 * resolveIdsImpl.
 */
package ru.cyneza.geo.dao.ejb3;

import com.googlecode.daosupport.dao.EntityManagerBasedDao;
import com.googlecode.daosupport.models.EntityBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.hibernate.Session;
import org.hibernate.ejb.QueryImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.cyneza.geo.dao.Dao;
import ru.cyneza.geo.dao.DaoException;

/**
 * Базовый DAO
 */
@SuppressWarnings("unchecked")
public abstract class EJB3Dao<T extends EntityBean<Long>> implements Dao<T>, Serializable, EntityManagerBasedDao {

    private static final long serialVersionUID = 1L;
    /**
     * Static and public, so setting it switches Hibernate query caching on or off for every DAO in
     * the JVM at once.
     */
    public static boolean useChacheStrategies = true;
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    protected EJB3Dao() {

    }

    protected EJB3Dao(EntityManager entityManager) {
        this();
        this.entityManager = entityManager;
    }

    private EntityManager entityManager;
    /**
     * Zero means unlimited; setResultLimit returns this so a limit can be chained before a finder
     * call.
     */
    private int resultLimit;

    public EntityManager getEntityManager() {
        return entityManager;
    }

    abstract public Class<T> getPersitentClass();

    protected <P> List<P> findAllImpl(Class<P> clazz) {
        return setCacheable(getEntityManager().createQuery("select o from " + clazz.getName() + " o")).getResultList();
    }

    /**
     * Возвращает не более limit записей из БД
     */
    protected <P> List<P> findAllImpl(Class<P> clazz, int limit) {
        // Cacheability is set before the max-results cap, so both apply to the same query object.
        return setCacheable(getEntityManager().createQuery("select o from " + clazz.getName() + " o")).setMaxResults(limit).getResultList();
    }

    protected <P> P findByIdImpl(Class<P> clazz, Long id) {
        return getEntityManager().find(clazz, new Long(id));
    }


    protected <P> List<P> findNotLinkedImpl(Class<P> clazz) {
        // The geometryId property is left unqualified in the where clause, so the class passed in
        // must have that property or the query fails when it is parsed.
        return setCacheable(getEntityManager()
                .createQuery("select o from " + clazz.getName() + " o where geometryId is null")).getResultList();
    }


    public List<T> findAll() {
        return findAllImpl(getPersitentClass());
    }

    public T findById(long id) {
        return findByIdImpl(getPersitentClass(), id);
    }

    public T reload(T entityBean) {
        return findById(entityBean.getId());
    }

    @Override
    public void save(T object, Long id) {
        object.setId(null);
        save(object);
        getEntityManager().createQuery("update " + getPersitentClass().getName() + " set id=?1 where id=?2")
                .setParameter(1, id).setParameter(2, object.getId()).executeUpdate();
        Session session = (Session) getEntityManager().getDelegate();
        session.evict(object);
        object.setId(id);
        session.update(object);
    }

    public void save(T object) {
        getEntityManager().persist(object);
    }

    public void merge(T object) {
        getEntityManager().merge(object);
    }

    /**
     * Throws DaoException when no row has the id, whereas remove(T) below does nothing for a null
     * or unsaved object.
     */
    public void remove(long id) {
        T object = findByIdImpl(getPersitentClass(), id);
        if (object == null) {
            throw new DaoException(String.format("Объект с id = %d не найден", id));
        }
        getEntityManager().remove(object);
    }

    public void remove(T object) {
        if (object != null && object.getId() != null) {
            getEntityManager().remove(object);
        }
    }

    /**
     * Queries built here get the current resultLimit; queries built directly on the EntityManager
     * elsewhere in this class do not.
     */
    protected Query createQueryWithParams(String queryText) {
        final Query query = getEntityManager().createQuery(queryText);
        applyResultLimit(query);
        return query;
    }

    /**
     * Ищет объекты по свойству
     */
    protected T findFirstByProperty(String property, Object value) {
        return findFirstByProperty(property, value, true);
    }

    protected T findFirstByProperty(String property, Object value, boolean caseSensitive) {
        return (T) firstOrNull(findAllByProperty(property, value, caseSensitive, ""));
    }

    protected List<T> findAllByProperty(String property, Object value) {
        return findAllByProperty(property, value, true, "");
    }

    /**
     * Ищет объекты по свойству
     *
     * @param property      Свойство
     * @param value         Значение
     * @param caseSensitive если false, то поиск усуществляется без эсересов строка сравнивается в lowercase
     */
    protected List<T> findAllByProperty(String property, Object value, boolean caseSensitive, String restriction) {
        String prop;
        if (!caseSensitive && value instanceof String) {
            prop = "lower(o." + property + ")";
            value = ((String) value).toLowerCase();
        } else {
            prop = "o." + property;
        }
        Query query = getEntityManager().createQuery(
                "from " + getPersitentClass().getName() + " o where " + prop + "=?1 and " + restriction + " 1=1"
        );
        query.setParameter(1, value);
        setCacheable(query);
        List result = query.getResultList();

        return result;
    }


    /**
     * Возвращает первый объект в списке или null
     */
    public static <E> E firstOrNull(List<?> result) {
        return result.size() != 0 ? (E) result.get(0) : null;
    }

    /**
     * Accepts only zero or one row; two or more throw IllegalStateException, so callers rely on a
     * uniqueness rule.
     */
    public static <E> E firstOrNullCheck(List<E> result) {
        if (result.size() == 1) {
            return result.get(0);
        } else if (result.size() == 0) {
            return null;
        }
        throw new IllegalStateException("Many result. Need one or zero");
    }

    /**
     * Like firstOrNullCheck, but with several rows it only logs a warning and returns the first
     * one.
     */
    public <E> E firstOrNullWarn(List<E> result) {
        if (result.size() == 1) {
            return result.get(0);
        } else if (result.size() == 0) {
            return null;
        }
        logger.warn("Many result. Need one or zero");
        return result.get(0);
    }

    public void removeAll() {
        getEntityManager().createQuery("delete from " + getPersitentClass().getName()).executeUpdate();
    }

    public int getResultLimit() {
        return resultLimit;
    }

    @Override
    public Dao<?> setResultLimit(int resultLimit) {
        this.resultLimit = resultLimit;
        return this;
    }

    protected Query applyResultLimit(Query query) {
        if (resultLimit != 0) {
            query.setMaxResults(resultLimit);
        }
        return query;
    }

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    /**
     * Returns the stored equivalent found by getLike; otherwise persists the argument itself and
     * returns it. This only works in subclasses that override getLike, because the default throws.
     */
    public T findOrCreate(T object) {
        T result = getLike(object);
        if (result != null) {
            return result;
        }
        getEntityManager().persist(object);
        logger.info("Persisted: {}", object);
        return object;
    }

    /**
     * Должен быть реализован, только если используешь findOrCreate
     */
    public T getLike(T object) {
        throw new UnsupportedOperationException();
    }

    protected List<T> emptyList() {
        return Collections.emptyList();
    }

    public List<T> resolveIds(List<Long> ids) {
        return resolveIdsImpl(getPersitentClass(), ids);
    }

    /**
     * Looks ids up one at a time in list order and drops the ones not found, so the result can be
     * shorter than the input. With resultLimit 2 and ids [5, 7, 9], only 5 and 7 are looked up; if
     * 7 is missing, the result holds just the entity for 5.
     */
    protected <P> List<P> resolveIdsImpl(Class<P> clazz, List<Long> ids) {
        if (ids == null || ids.size() == 0) {
            return new ArrayList<P>();
        }
        ArrayList<P> result = new ArrayList<P>();
        int n = ids.size();

        if (resultLimit != 0) {
            n = Math.min(resultLimit, n);
        }

        for (int i = 0; i < n; i++) {

            P found = findByIdImpl(clazz, ids.get(i));
            if (found != null) {
                result.add(found);
            }
        }
        return result;
    }

    /**
     * The cast requires the Hibernate JPA QueryImpl; a query from another provider would raise
     * ClassCastException when caching is enabled.
     */
    protected Query setCacheable(Query query) {
        if (useChacheStrategies) {
            ((QueryImpl) query).getHibernateQuery().setCacheable(true);
        }
        return query;
    }

    @Override
    public T findById(Long id) {
        return id == null ? null : this.findById(id.longValue());
    }

    @Override
    public void removeById(Long id) {
        // A null id is ignored, but a non-null id with no row still throws DaoException through
        // remove(long).
        if (id != null) {
            this.remove(id.longValue());
        }
    }

}
