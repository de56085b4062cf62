// Stand-in for the daosupport library (com.googlecode.daosupport), which no registry serves:
// hands out the DAOs of one EntityManager and drives its transaction.
package com.googlecode.daosupport.dao;

public interface DaoManager {

    GenericDao getGenericDao();

    <T> T getDao(Class<T> daoClass);

    void addListener(DaoManagerListener listener);

    void begin();

    void commit();

    void close();
}
