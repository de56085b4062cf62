package ru.cyneza.geo.dao;

import ru.cyneza.geo.models.AccessModule;

/**
 * DAO of the modules of the site access is granted to.
 */
public interface AccessModuleDao extends Dao<AccessModule> {
}
