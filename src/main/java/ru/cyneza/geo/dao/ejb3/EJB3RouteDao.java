package ru.cyneza.geo.dao.ejb3;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import ru.cyneza.geo.dao.RouteDao;
import ru.cyneza.geo.models.geoobject.route.Route;

public class EJB3RouteDao extends EJB3Dao<Route> implements RouteDao {

    public EJB3RouteDao() {
    }

    public EJB3RouteDao(EntityManager entityManager) {
        super(entityManager);
    }

    /**
     * The entity name is the class's simple name, so the subclass must be mapped under that name.
     * Name and argument are compared lowercased, and any wildcard must come from the caller.
     */
    public Route findByName(Class<? extends Route> clazz, String name) {
	Query query = getEntityManager().createQuery("from " + clazz.getSimpleName() + " where lower(name) like ?1");
	query.setParameter(1, name.toLowerCase());
	return (Route) firstOrNull(query.getResultList());
    }

	@Override
	public Class<Route> getPersitentClass() {
		return Route.class;
	}

}
