package ru.cyneza.geo.dao;

import java.util.List;

/**
 * The generic DAO of the server, which can also look entities up by a property.
 */
public interface ServerGenericDao extends GenericDao {

    <E> List<E> findAllByProperty(Class<E> clazz, String property, String value);

    <E> List<E> findAllByPropertyStartWith(Class<E> clazz, String property, String value);
}
