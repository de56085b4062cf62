package ru.cyneza.geo.dao;

import ru.cyneza.geo.models.BinaryFileInDb;

/**
 * DAO of the files kept in the database.
 */
public interface BinaryFileInDbDao extends Dao<BinaryFileInDb> {
}
