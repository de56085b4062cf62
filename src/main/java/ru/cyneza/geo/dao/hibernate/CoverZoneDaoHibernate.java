/*
 * Hibernate-backed storage of cover-zone objects, read per organization and optionally per group
 * type, and removed a whole group at a time.
 */
package ru.cyneza.geo.dao.hibernate;

import com.googlecode.daosupport.dao.hibernate.DaoHibernate;

import java.util.List;

import ru.cyneza.geo.dao.CoverZoneDao;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.coverzone.CoverGroupType;
import ru.cyneza.geo.models.coverzone.CoverObject;

public class CoverZoneDaoHibernate extends DaoHibernate<Long, CoverObject> implements CoverZoneDao {

	public Class<CoverObject> getPersitentClass() {
		return CoverObject.class;
	}

	@Override
	public List<CoverObject> find(Organization organization,
			CoverGroupType group) {
		// Fetch joins load the geo object and group type in the same query, so they can be read
		// without further loads.
		return getEntityManager()
				.createQuery("from CoverObject c left join fetch c.geoObject "
						+ "left join fetch c.groupType "
						+ "where c.organization = :organization "
						+ "and c.groupType = :group")
				.setParameter("organization", organization)
				.setParameter("group",  group)
				.getResultList();
	}

	@Override
	public List<CoverObject> find(Organization organization) {
		return getEntityManager()
				.createQuery("from CoverObject "
						+ "where organization = :organization")
				.setParameter("organization", organization)
				.getResultList();
	}

	@Override
	public void deleteCoverZoneGroup(CoverGroupType group) {
			
		// The bulk delete runs first so that no cover object still references the group when it is
		// removed; it bypasses the persistence context, so objects already loaded stay in memory.
		getEntityManager()
			.createQuery("delete from CoverObject "
					+ "where groupType = :group")
			.setParameter("group", group)
			.executeUpdate();
		
		getEntityManager()
			.remove(group);
		
	}
	
	

}
