/*
 * Looks up the OldGeoHashPassword row stored for a user through the inherited entity manager. It
 * returns null whenever that lookup does not yield exactly one row.
 */
package ru.cyneza.geo.dao.ejb3;

import javax.persistence.EntityManager;

import ru.cyneza.geo.dao.OldGeoHashDao;
import ru.cyneza.geo.models.OldGeoHashPassword;

/**
 * пытаемся использовать устаревший hash
 * @deprecated
 *
 */
@Deprecated
public class EJB3OldGeoHashDao extends EJB3Dao<OldGeoHashPassword> implements OldGeoHashDao {

	public EJB3OldGeoHashDao() {
	}

	public EJB3OldGeoHashDao(final EntityManager entityManager) {
		super(entityManager);
	}

	@Override
	public OldGeoHashPassword getHashFor(long userId) {
		// getSingleResult throws when no row or more than one row matches, and the catch turns
		// those cases, and any other failure, into null.
		try {
			return (OldGeoHashPassword) getEntityManager().createQuery("from OldGeoHashPassword o where o.userId=?1").setParameter(1, userId).getSingleResult();
		} catch (Exception e) {
			//ignore
		}
		return null;
	}

	@Override
	public Class<OldGeoHashPassword> getPersitentClass() {
		return OldGeoHashPassword.class;
	}

}
