/*
 * DAO that is not bound to one entity type: each operation takes the entity class as an argument
 * and passes it to the EJB3Dao *Impl helpers. getPersitentClass returns null, so the inherited
 * single-class operations findAll, findById(long), remove(long) and removeAll are overridden to
 * throw UnsupportedOperationException. Because of this, the inherited findById(Long) and
 * removeById also end in that exception for non-null ids. Property searches build HQL from the
 * class and property names, and the value is bound as a parameter.
 */
package ru.cyneza.geo.dao.ejb3;

import com.googlecode.daosupport.models.EntityBean;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import ru.cyneza.geo.dao.DaoException;
import ru.cyneza.geo.dao.GenericDao;
import ru.cyneza.geo.models.geoobject.GeoObject;

public class EJB3GenericDao extends EJB3Dao<EntityBean<Long>> implements GenericDao {

    private static final long serialVersionUID = 1L;

    public EJB3GenericDao() {
        super();
    }

    public EJB3GenericDao(EntityManager entityManager) {
        super(entityManager);
    }

    @Override
    public List<EntityBean<Long>> findAll() {
        throw new UnsupportedOperationException();
    }

    @Override
    public EntityBean<Long> findById(long id) {
        throw new UnsupportedOperationException();

    }

    @Override
    public void remove(long id) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeAll() {
        throw new UnsupportedOperationException();
    }

    @Override
    public <T extends EntityBean<Long>> T findById(Class<T> clazz, Long id) {
        return super.findByIdImpl(clazz, id);
    }

    @Override
    public <T extends EntityBean<Long>> List<T> findAll(Class<T> clazz) {
        return super.findAllImpl(clazz);
    }

    public <T extends EntityBean<Long>> List<T> findAll(Class<T> clazz, int limit) {
        return super.findAllImpl(clazz, limit);
    }

    public <T extends GeoObject> List<T> findNotLinked(Class<T> clazz) {
        return super.findNotLinkedImpl(clazz);
    }

    @Override
    public void removeAll(Class<? extends EntityBean<Long>> clazz) {
        getEntityManager().createQuery("delete from " + clazz.getName()).executeUpdate();
    }

    @Override
    public void remove(Class<? extends EntityBean<Long>> clazz, Long id) {
        EntityBean<Long> object = findById(clazz, id);
        if (object == null) {
            throw new DaoException(String.format("Объект с id = %d не найден", id));
        }
        getEntityManager().remove(object);

    }

    @Override
    public Class<EntityBean<Long>> getPersitentClass() {
        return null;
    }

    /**
     * Property names are used without an alias, so nested paths must be valid relative to the root
     * entity.
     */
    public <E> List<E> findAllByProperty(Class<E> clazz, String property, String value) {
        return setCacheable(getEntityManager()
                .createQuery("from " + clazz.getName() + " where " + property + "= :value")).setParameter("value", value).getResultList();
    }

    /**
     * Lowercases the value and adds % unless it already ends with one, so "Mos" becomes "mos%" and
     * matches names starting with "mos" in any case.
     */
    public <E> List<E> findAllByPropertyStartWith(Class<E> clazz, String property, String value) {
        value = value.toLowerCase();
        if (!value.endsWith("%")) {
            value = value + "%";
        }
        return setCacheable(getEntityManager()
                .createQuery("from " + clazz.getName() + " where lower(" + property + ") like :value")).setParameter("value", value).getResultList();
    }

    public <T extends EntityBean<Long>> List<T> resolveIds(Class<T> clazz, List<Long> ids) {
        return resolveIdsImpl(clazz, ids);
    }

    /**
     * Suited to classes expected to hold at most one row; two or more throw IllegalStateException.
     */
    public <T extends EntityBean<Long>> T findOne(Class<T> clazz) {
        return firstOrNullCheck(findAll(clazz));
    }

    @Override
    public EntityBean<Long> reload(EntityBean<Long> entityBean) {
        return findByIdImpl(entityBean.getClass(), entityBean.getId());
    }

    public Query createQuery(String query) {
        return getEntityManager().createQuery(query);
    }

}
