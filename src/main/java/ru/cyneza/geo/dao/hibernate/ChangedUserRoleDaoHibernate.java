/*
 * Hibernate-backed access to records of changed user roles, with a lookup by user.
 */
package ru.cyneza.geo.dao.hibernate;

import com.googlecode.daosupport.dao.hibernate.DaoHibernate;

import java.util.List;

import ru.cyneza.geo.dao.ChangedUserRoleDao;
import ru.cyneza.geo.models.ChangedUserRole;

public class ChangedUserRoleDaoHibernate extends DaoHibernate<Long, ChangedUserRole> implements ChangedUserRoleDao {

	public Class<ChangedUserRole> getPersitentClass() {
		return ChangedUserRole.class;
	}

	@Override
	public List<ChangedUserRole> findWithUserById(long userId)
	{
		// Matches on the id of the linked user, returning an empty list when that user has none.
		return getEntityManager().createQuery(
				"from ChangedUserRole q where q.user.id=:userId")
				.setParameter("userId", userId).getResultList();
	}
	

	

}
