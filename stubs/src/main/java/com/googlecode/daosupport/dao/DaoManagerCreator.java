// Stand-in for the daosupport library (com.googlecode.daosupport), which no registry serves:
// makes a DaoManager over a new EntityManager of its own; the caller closes it.
package com.googlecode.daosupport.dao;

public interface DaoManagerCreator {

    DaoManager createDaoManager();
}
