/*
 * Base for type DAOs whose entities are looked up by name or fullName. Each lookup delegates to
 * the inherited property queries, and getLike matches an object to a stored row through its name
 * alone.
 */
package ru.cyneza.geo.dao.ejb3;

import com.googlecode.daosupport.models.EntityBean;

import javax.persistence.EntityManager;

import ru.cyneza.geo.dao.TypeDao;
import ru.cyneza.utils.ReflectionUtils;

/**
 * Base DAO for lookup types that are found by name or fullName.
 */
public abstract class EJB3TypeDao<T extends EntityBean<Long>> extends EJB3Dao<T> implements TypeDao<T> {
    private static final long serialVersionUID = 1L;

    public EJB3TypeDao() {
        super();
    }

    protected EJB3TypeDao(EntityManager em) {
        super(em);
    }

    @Override
    public T findByFullName(String fullName) {
        return findFirstByProperty("fullName", fullName, false);
    }

    @Override
    public T findByName(String name) {
        return findFirstByProperty("name", name, false);
    }

    @SuppressWarnings("unchecked")
    @Override
    public T getLike(T object) {
        // The name is read reflectively from the object, and the first match is taken through
        // firstOrNullCheck.
        return firstOrNullCheck(findAllByProperty("name", ReflectionUtils.getStringProperty(object, "name")));
    }
}
