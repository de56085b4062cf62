// Stand-in for the daosupport library (com.googlecode.daosupport), which no registry serves:
// a DAO that works through the EntityManager its manager hands it.
package com.googlecode.daosupport.dao;

import javax.persistence.EntityManager;

public interface EntityManagerBasedDao {

    EntityManager getEntityManager();

    void setEntityManager(EntityManager entityManager);
}
