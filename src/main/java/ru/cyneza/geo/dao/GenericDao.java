/*
 * Works on any entity class passed with each call; its own type parameter is EntityBean<Long>. The
 * property finders compare a named property with a string, either exactly or by prefix, and accept
 * any class E.
 */
package ru.cyneza.geo.dao;

import com.googlecode.daosupport.models.EntityBean;

import java.util.List;

/**
 * DAO for entities of any class, given with each call.
 */
public interface GenericDao extends Dao<EntityBean<Long>> {

    <T extends EntityBean<Long>> T findById(Class<T> clazz, Long id);

    <T extends EntityBean<Long>> List<T> findAll(Class<T> clazz);

    void removeAll(Class<? extends EntityBean<Long>> clazz);

    void remove(Class<? extends EntityBean<Long>> clazz, Long id);

    <E> List<E> findAllByProperty(Class<E> clazz, String property, String value);

    <E> List<E> findAllByPropertyStartWith(Class<E> clazz, String property, String value);
}
