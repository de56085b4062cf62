package ru.cyneza.geo.dao;

/**
 * The generic DAO of the server's DAO manager.
 */
public interface ServerGenericDao extends GenericDao {
}
