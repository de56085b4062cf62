/*
 * JPA DAO for AccessModule: every operation comes from EJB3Dao, and this class only names the
 * entity class through getPersitentClass. One constructor is empty; the other hands an
 * EntityManager to EJB3Dao.
 */
package ru.cyneza.geo.dao.ejb3;

import javax.persistence.EntityManager;

import ru.cyneza.geo.dao.AccessModuleDao;
import ru.cyneza.geo.models.AccessModule;

public class EJB3AccessModuleDao extends EJB3Dao<AccessModule> implements AccessModuleDao {
    private static final long serialVersionUID = 1L;

    public EJB3AccessModuleDao() {
    }

    public EJB3AccessModuleDao(EntityManager entityManager) {
        super(entityManager);
    }

    @Override
    public Class<AccessModule> getPersitentClass() {
        return AccessModule.class;
    }
}
