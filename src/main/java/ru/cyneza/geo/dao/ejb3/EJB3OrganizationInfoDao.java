/*
 * Reads OrganizationShortInfo rows by the id of their abstract organization, either for a set of
 * ids through an IN list or for a single id.
 */
package ru.cyneza.geo.dao.ejb3;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import ru.cyneza.geo.dao.OrganizationShortInfoDao;
import ru.cyneza.geo.models.OrganizationShortInfo;

public class EJB3OrganizationInfoDao extends EJB3Dao<OrganizationShortInfo> implements OrganizationShortInfoDao {
	
	private static final long serialVersionUID = 1L;

	public List<OrganizationShortInfo> findByAbstractOrganizations(Collection<Long> ids) {
		// A null or empty collection returns an empty list, which also keeps "in ()" out of the
		// query.
		if (ids == null || ids.size()== 0) {
			return Collections.emptyList();
		}
		String in = "("+ StringUtils.join(ids, ",")+")";
		return getEntityManager()
		.createQuery("from OrganizationShortInfo where abstractorganization_id in " + in)
		.getResultList();
	}

	/**
	 * A null id returns null without querying. Otherwise the first matching row is passed through
	 * firstOrNull.
	 */
	public OrganizationShortInfo findByAbstractOrganizations(Long id) {
		if (id == null) {
			return null;
		}
		return (OrganizationShortInfo) firstOrNull(getEntityManager()
				.createQuery("from OrganizationShortInfo where abstractorganization_id = :id")
				.setParameter("id", id).getResultList());
	}

	@Override
	public Class<OrganizationShortInfo> getPersitentClass() {
		return OrganizationShortInfo.class;
	}

}
