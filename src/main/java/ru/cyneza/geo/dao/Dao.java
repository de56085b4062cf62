/*
 * Narrows the daosupport Dao to Long keys and one entity type, and is the base of most DAOs here.
 * setResultLimit returns a Dao, so the call can be chained.
 */
package ru.cyneza.geo.dao;

import java.util.List;

/**
 * The project's DAO of entities T with Long ids. It extends the daosupport Dao, so the DAO scan in
 * DaoModule finds the implementations and daoManager.getDao(X.class) hands them out.
 */
public interface Dao<T> extends com.googlecode.daosupport.dao.Dao<Long, T> {

    List<T> findAll();

    T findById(long id);

    T reload(T entityBean);

    void save(T object);

    /**
     * Saves the object under the given id instead of a generated one.
     */
    void save(T object, Long id);

    void merge(T object);

    void remove(T object);

    Dao<?> setResultLimit(int resultLimit);
}
