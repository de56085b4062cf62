/*
 * Searches abstract organizations by name, street address, phone, or e-mail/web contact, limited
 * either to one branch or to those without a branch. Each finder returns a new empty list for
 * blank input instead of querying. Otherwise it lower-cases the text and wraps it in % wildcards
 * for a case-insensitive LIKE match. Name searches are JPQL over mapped entities. Address and
 * contact searches are native SQL over the AbstractOrganization, geoobject, contact and
 * organization tables, linking each organization to its abstract organization through
 * abstractorganization_id.
 */
package ru.cyneza.geo.dao.hibernate;

import com.googlecode.daosupport.dao.hibernate.DaoHibernate;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Query;

import org.apache.commons.lang.StringUtils;

import ru.cyneza.geo.dao.AbstractOrganizationDAO;
import ru.cyneza.geo.models.AbstractOrganization;
import ru.cyneza.geo.models.Organization;

public class AbstractOrganizationHibernate extends DaoHibernate<Long, AbstractOrganization>
        implements AbstractOrganizationDAO {

    /**
     * Reports AbstractOrganization as the entity class this DAO works with.
     */
    public Class<AbstractOrganization> getPersitentClass() {
        return AbstractOrganization.class;
    }

    /**
     * Returns the Organization entities reached through ao.organizations, not the abstract
     * organizations themselves, keeping only non-archived ones without a parent. Only a trailing
     * wildcard is added, so the name must start with the query: "Lake" becomes "lake%" and matches
     * "lake view" but not "blue lake".
     */
    @Override
    public List<Organization> findRootOrganizationsByLikeName(String query) {
        if (StringUtils.isBlank(query)) {
            return new ArrayList<Organization>();
        }
        return getEntityManager()
                .createQuery(
                        "select o " +
                        " from AbstractOrganization ao " +
                        " join ao.organizations o " +
                        " where o.archive = false and o.parentId is null and " +
                                " lower(ao.name) like :query ", Organization.class)
                .setParameter("query", query.toLowerCase().replace("%", "\\%") + "%").getResultList();
    }

	/**
	 * When an organization has a comment, the pattern is matched against "name, comment" instead
	 * of the name alone, so a query can hit words from either part. Results come back sorted by
	 * name.
	 */
	@Override
	public List<AbstractOrganization> findByQueryAndRSBranch(String query,
			Long branchId) {
		if (StringUtils.isBlank(query)) {
            return new ArrayList<AbstractOrganization>();
        }
		// The backslash is escaped first; otherwise the backslashes added for % and _ would be
		// doubled too.
		String queryText = query.trim().toLowerCase();
		queryText = queryText
				.replace("\\","\\\\")
				.replace("%", "\\%")
				.replace("_", "\\_");

		// Each space becomes a wildcard. For example, " Red Stone_1" becomes "%red%stone\_1%", so
		// the words match in order with any text between them.
		queryText = "%" + queryText.replace(" ", "%") + "%";

		// A null branch selects organizations that have no branch at all; it is not treated as
		// "any branch".
		if (branchId != null) {
			return getEntityManager()
					.createQuery(
							"from AbstractOrganization "
									+" where "

									+" rsBranch.id = :branchId and "
									+" ("
									+"comment is null and lower(name) like :query "
									+" or "
									+" comment is not null and lower(name||', '||comment) like :query"
									+") "

									+" order by name ", AbstractOrganization.class)
					.setParameter("branchId", branchId)
					.setParameter("query", queryText)
					.getResultList();
		}else{
			// Same matching and ordering as the branch case, limited to rows whose rsBranch is
			// null.
			return getEntityManager()
					.createQuery(
									"from AbstractOrganization "
									+" where "

										+" rsBranch is null and "
										+" ("
											+"comment is null and lower(name) like :query "
											+" or "
											+" comment is not null and lower(name||', '||comment) like :query"
										+") "

									+" order by name ", AbstractOrganization.class)
					.setParameter("query", queryText)
					.getResultList();
		}
	}

	/**
	 * Finds abstract organizations in the given branch that have at least one organization in a
	 * building whose street name contains the first part of the query. DISTINCT keeps an abstract
	 * organization once even when several of its organizations match.
	 */
	@Override
	public List<AbstractOrganization> findByOrganizationAddressQuery(
			String query, Long branchId) {
		// Both a text and a branch are required; otherwise an empty list is returned.
		if (StringUtils.isBlank(query) || branchId == null) {
            return new ArrayList<AbstractOrganization>();
        }

		String queryText = query.trim().toLowerCase();
		// The text is split at the first comma only. "lenina, 5" gives the street "%lenina%" and
		// the building "5"; "a, b, c" gives the building "b, c".
		String words[] = queryText.split(",", 2);

		// Each fragment ends with "and" so the join conditions that follow can be appended.
		String queryWhere = " lower(goS.name) like :streetQuery and";
		if (words.length>1){
			// The building number is compared with equality, not LIKE, so "lenina, 5" matches
			// building "5" but not "5a".
			queryWhere += " go.building_number= :buildingNumber and";
		}
		// geoobject appears twice: go is the building, and goS, reached through
		// building_street_id, is the street it stands on.
		Query resultQuery = getEntityManager()
				.createNativeQuery(
					"select DISTINCT ao.* from AbstractOrganization ao, geoobject go "
	
						+" join geoobject goS on "
							+"(go.building_street_id = goS.id), "
						+" organization o "

					+"where "
					+" ao.branch_id = :branchId and "
							+ queryWhere
					+"\tao.id = o.abstractorganization_id and "
					+ "go.id = o.building_id "
				, AbstractOrganization.class)
				.setParameter("branchId", branchId)
				.setParameter("streetQuery", "%"+words[0].trim()+"%");

			// The building number is bound only when the clause that uses it was added above.
			if (words.length>1){
				resultQuery.setParameter("buildingNumber", words[1].trim());
			}
			
			return resultQuery.getResultList();
	}

	/**
	 * Matches fax, SIP, landline and mobile contacts whose stored value contains the lower-cased
	 * query anywhere. As in the name search, a null branch selects organizations without a branch.
	 */
	@Override
	public List<AbstractOrganization> findByPhone(String query, Long branchId) {
		if (StringUtils.isBlank(query)) {
            return new ArrayList<AbstractOrganization>();
        }
		if (branchId == null) {
			return getEntityManager()
					.createNativeQuery(
										"select  distinct ao.* "
											+" from "
											+" AbstractOrganization ao, "
											+" contact c, "
											+" organization o "

											+"where "
											+"  ao.branch_id is null and "
											+" c.dtype in "
											+"('FaxContact','SipPhoneContact','PSTNPhoneContact','MobilePhoneContact') and "
											+" lower(c.db_value) like :query and "
											+" o.id = c.organization_id and "
											+" o.abstractorganization_id = ao.id"
										, AbstractOrganization.class)
					.setParameter("query", "%"+query.toLowerCase()+"%")
					.getResultList();
		}else{
			return getEntityManager()
					.createNativeQuery(
										"select  distinct ao.* "
										+" from "
										+" AbstractOrganization ao, "
										+" contact c, "
										+" organization o "

										+" where "
										+" ao.branch_id = :branchId and "
										+" c.dtype in ('FaxContact', 'SipPhoneContact',  'PSTNPhoneContact','MobilePhoneContact') and "
										+" lower(c.db_value) like :query and "
										+" o.id = c.organization_id and "
										+" o.abstractorganization_id = ao.id"
									, AbstractOrganization.class)
					.setParameter("query", "%"+query.toLowerCase()+"%")
					.setParameter("branchId", branchId)
					.getResultList();
		}
	}

	/**
	 * Same shape as findByPhone, but over web page and e-mail contacts; for example "shop" becomes
	 * "%shop%" and matches any address or URL containing it.
	 */
	@Override
	public List<AbstractOrganization> findByEmailOrWeb(String query, Long branchId) {
	if (StringUtils.isBlank(query)) {
            return new ArrayList<AbstractOrganization>();
        }
		if (branchId == null) {
			return getEntityManager()
					.createNativeQuery(
										"select  distinct ao.* "
											+" from "
											+" AbstractOrganization ao, "
											+" contact c, "
											+" organization o "

											+"where "
											+"  ao.branch_id is null and "
											+" c.dtype in "
											+"('WebPageContact','EmailContact') and "
											+" lower(c.db_value) like :query and "
											+" o.id = c.organization_id and "
											+" o.abstractorganization_id = ao.id"
										, AbstractOrganization.class)
					.setParameter("query", "%"+query.toLowerCase()+"%")
					.getResultList();
		}else{
			return getEntityManager()
					.createNativeQuery(
										"select  distinct ao.* "
										+" from "
										+" AbstractOrganization ao, "
										+" contact c, "
										+" organization o "

										+" where "
										+" ao.branch_id = :branchId and "
										+" c.dtype in ('WebPageContact','EmailContact') and "
										+" lower(c.db_value) like :query and "
										+" o.id = c.organization_id and "
										+" o.abstractorganization_id = ao.id"
								, AbstractOrganization.class)
					.setParameter("query", "%"+query.toLowerCase()+"%")
					.setParameter("branchId", branchId)
					.getResultList();
		}
	}

}
