/*
 * Desktop DaoManager that adds the DAO of remote contexts.
 */
package ru.cyneza.geo.dao;

/**
 * The DAO manager of the desktop client, over its local database.
 */
public interface DaoManagerDesktop extends DaoManager {

    RemoteContextDao getRemoteContextDao();
}
