/*
 * Looks up regions by name through findFirstByProperty, with Region as the persistent class.
 */
package ru.cyneza.geo.dao.ejb3;

import javax.persistence.EntityManager;

import ru.cyneza.geo.dao.RegionDao;
import ru.cyneza.geo.models.geoobject.Region;

public class EJB3RegionDao extends EJB3Dao<Region> implements RegionDao {

	public EJB3RegionDao() {
	}

	public EJB3RegionDao(EntityManager entityManager) {
		super(entityManager);
	}

	@Override
	public Class<Region> getPersitentClass() {
		return Region.class;
	}

	public Region findByName(String region) {
		return findFirstByProperty("name", region, false);
	}

}
