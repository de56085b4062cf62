// Stand-in for the daosupport library (com.googlecode.daosupport), which no registry serves:
// makes a DaoManager over an EntityManager.
package com.googlecode.daosupport.dao;

import javax.persistence.EntityManager;

public interface DaoManagerFactory {

    DaoManager createDaoManager(EntityManager entityManager);
}
