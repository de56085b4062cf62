/*
 * Resolves an entity of a given class by its id by passing both to the generic DAO's findById from
 * the DaoManager.
 */
package ru.cyneza.geo.utils;

import com.googlecode.daosupport.dao.DaoManager;

import ru.cyneza.geo.geom.services.ObjectResolverById;

public class DaoObjectResolverById implements ObjectResolverById {
    private final DaoManager daoManager;

    public DaoObjectResolverById(DaoManager daoManager) {
        this.daoManager = daoManager;
    }

    @Override
    public <T> T resolve(Class<T> clazz, Long id) {
        return daoManager.getGenericDao().findById(clazz, id);
    }
}
