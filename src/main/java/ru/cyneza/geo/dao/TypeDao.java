/*
 * Generic base for lookup-type DAOs such as StreetTypeDao, parameterized by the entity type T.
 */
package ru.cyneza.geo.dao;

/**
 * DAO of a lookup type, found by its name or full name.
 */
public interface TypeDao<T> extends Dao<T> {

    T findByFullName(String fullName);

    T findByName(String name);
}
