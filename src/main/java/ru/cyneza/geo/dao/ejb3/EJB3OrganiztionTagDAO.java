/*
 * Reads the OrganizationTag rows that link an organization to a tag, either the row for one tag
 * and organization pair or every row for one organization. Both lookups compare entity references
 * rather than ids.
 */
package ru.cyneza.geo.dao.ejb3;

import java.util.List;

import ru.cyneza.geo.dao.OrganizationTagDao;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.OrganizationTag;
import ru.cyneza.geo.models.Tag;

public class EJB3OrganiztionTagDAO extends EJB3Dao<OrganizationTag> implements OrganizationTagDao {

	private static final long serialVersionUID = 1L;

	@Override
	public Class<OrganizationTag> getPersitentClass() {
		return OrganizationTag.class;
	}

	/**
	 * If several link rows exist for the same pair, only the first one returned reaches
	 * firstOrNull.
	 */
	public OrganizationTag findByTagAndOrganization(Tag tag, Organization organization) {
		StringBuilder hql = new StringBuilder("FROM OrganizationTag ");
		hql.append("WHERE organization = :organization ");
		hql.append("  AND tag = :tag");

		return (OrganizationTag) firstOrNull(createQueryWithParams(hql.toString()).setParameter("tag", tag).setParameter("organization", organization).getResultList());
	}

	public List<OrganizationTag> findByOrganization(Organization organization) {
		return createQueryWithParams("FROM OrganizationTag "
				+ "WHERE organization = :organization ").setParameter("organization", organization).getResultList();
	}

}
