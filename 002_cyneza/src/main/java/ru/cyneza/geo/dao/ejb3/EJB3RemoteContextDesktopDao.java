package ru.cyneza.geo.dao.ejb3;

import javax.persistence.EntityManager;

import ru.cyneza.geo.dao.RemoteContextDao;
import ru.cyneza.geo.models.layers.RemoteContextDesktop;

public class EJB3RemoteContextDesktopDao extends EJB3Dao<RemoteContextDesktop> implements RemoteContextDao {

    public EJB3RemoteContextDesktopDao(EntityManager entityManager) {
        super(entityManager);
    }

    @Override
    public Class<RemoteContextDesktop> getPersitentClass() {
        return RemoteContextDesktop.class;
    }

    @Override
    public RemoteContextDesktop findRemoteContexByLocalId(Long localId) {
        return findFirstByProperty("localId", localId);
    }
}
