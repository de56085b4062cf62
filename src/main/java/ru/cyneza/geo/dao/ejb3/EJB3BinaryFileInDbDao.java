/*
 * JPA DAO for BinaryFileInDb, inheriting all of its operations from EJB3Dao and naming
 * BinaryFileInDb.class as the persistent class; the second constructor passes an EntityManager on.
 */
package ru.cyneza.geo.dao.ejb3;

import javax.persistence.EntityManager;

import ru.cyneza.geo.dao.BinaryFileInDbDao;
import ru.cyneza.geo.models.BinaryFileInDb;

public class EJB3BinaryFileInDbDao extends EJB3Dao<BinaryFileInDb> implements BinaryFileInDbDao {
    private static final long serialVersionUID = 1L;

    public EJB3BinaryFileInDbDao() {
    }

    public EJB3BinaryFileInDbDao(EntityManager entityManager) {
        super(entityManager);
    }

    @Override
    public Class<BinaryFileInDb> getPersitentClass() {
        return BinaryFileInDb.class;
    }
}
