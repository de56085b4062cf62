// Stand-in for the daosupport library (com.googlecode.daosupport), which no registry serves:
// makes DaoManagers that create the named DAO classes on demand.
package com.googlecode.daosupport.dao.hibernate;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;

import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.daosupport.dao.DaoManagerFactory;

public class DaoManagerHibernateFactory implements DaoManagerFactory {

    private final List<Class<?>> daoClasses = new ArrayList<Class<?>>();

    public DaoManagerHibernateFactory(Set<String> daoClassNames) throws ClassNotFoundException {
        for (String name : daoClassNames) {
            daoClasses.add(Class.forName(name));
        }
    }

    public DaoManager createDaoManager(EntityManager entityManager) {
        return new DaoManagerHibernate(entityManager, daoClasses);
    }
}
