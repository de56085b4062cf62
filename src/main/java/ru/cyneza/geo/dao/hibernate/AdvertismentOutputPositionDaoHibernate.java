/*
 * Hibernate-backed access to advertisement output preferences, looked up by the class name of
 * their position.
 */
package ru.cyneza.geo.dao.hibernate;

import com.googlecode.daosupport.dao.hibernate.DaoHibernate;

import ru.cyneza.geo.dao.AdvertismentOutputPositionDao;
import ru.cyneza.geo.models.advertisment.position.AdvertismentOutputPreferences;

public class AdvertismentOutputPositionDaoHibernate extends DaoHibernate<Long, AdvertismentOutputPreferences> implements AdvertismentOutputPositionDao {


	public Class<AdvertismentOutputPreferences> getPersitentClass() {
		return AdvertismentOutputPreferences.class;
	}

	@Override
	public AdvertismentOutputPreferences getPreferencesByPosition(String positionClassName){
		// Binds the class name to positional parameter 1 and reduces the result list to a single
		// object with firstOrNullCheck.
		return (AdvertismentOutputPreferences) firstOrNullCheck(getEntityManager().createQuery(
				"from AdvertismentOutputPreferences where position.advertismentPositionClassName = ?").setParameter(1, positionClassName)
				.getResultList());
	}
}
