// Stand-in for the daosupport library (com.googlecode.daosupport), which no registry serves:
// told of each DAO a manager creates.
package com.googlecode.daosupport.dao;

public interface DaoManagerListener {

    void daoCreated(Dao<?, ?> dao);
}
