package ru.cyneza.geo.dao.ejb3;

import javax.persistence.EntityManager;

import ru.cyneza.geo.dao.RemoteContextDao;
import ru.cyneza.geo.models.layers.RemoteContext;
import ru.cyneza.geo.models.layers.RemoteContextDesktop;

/**
 * DAO for RemoteContext. Queries are inherited from EJB3Dao; only the persistent class is
 * specified here, and the desktop's RemoteContextDesktop links are found by their local id.
 */
public class EJB3RemoteContextDao extends EJB3Dao<RemoteContext> implements RemoteContextDao {

    public EJB3RemoteContextDao() {
        super();
    }

    public EJB3RemoteContextDao(EntityManager entityManager) {
        super(entityManager);
    }

    @Override
    public Class<RemoteContext> getPersitentClass() {
        return RemoteContext.class;
    }

    @Override
    public RemoteContextDesktop findRemoteContexByLocalId(Long localId) {
        return firstOrNull(getEntityManager()
                .createQuery("from " + RemoteContextDesktop.class.getName() + " o where o.localId = ?1")
                .setParameter(1, localId).getResultList());
    }

    @Override
    public void save(RemoteContextDesktop remoteContext) {
        getEntityManager().persist(remoteContext);
    }

    @Override
    public void merge(RemoteContextDesktop remoteContext) {
        getEntityManager().merge(remoteContext);
    }

}
