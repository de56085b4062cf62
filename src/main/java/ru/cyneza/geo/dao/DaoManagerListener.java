/*
 * Callback run with each newly created server DAO manager.
 */
package ru.cyneza.geo.dao;

/**
 * Told about every request DAO manager that is created.
 */
public interface DaoManagerListener {

    void daoManagerCreate(DaoManagerServer daoManager);
}
