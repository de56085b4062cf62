/*
 * Queries and maintains URL aliases of root organizations: it finds branch roots still lacking an
 * alias and roots with recent name or comment changes, and runs two bulk statements that move
 * CATALOG aliases up to parents and delete those left pointing at no live root.
 */
package ru.cyneza.geo.dao.hibernate;

import com.googlecode.daosupport.dao.hibernate.DaoHibernate;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import ru.cyneza.geo.dao.AliasDao;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.UrlAliases;

public class AliasDaoHibernate extends DaoHibernate<Long, UrlAliases> implements AliasDao {

	public Class<UrlAliases> getPersitentClass() {
		return UrlAliases.class;
	}

	@Override
	public List<Organization> findRootOrganizationInRSBranchNoAlias(Long branchId, UrlAliases.AppName appName) { 
		// A null branch yields an empty list without querying.
		if (branchId == null) {
			return Collections.emptyList();
		}
		return getEntityManager()
				.createQuery(//берем головные организации в филиале, у которых нет созданного урлалиаса
						   "select o from Organization o "
						 + "where o.parentId is null "
						 + "and o.abstractOrganization.rsBranch.id = :branchId "
						 + "and o.archive = false "
						 + "and o.id not in (select u.idKey from UrlAliases u "
						 + "\twhere u.appName = :appName )"
						 +" ")
				.setParameter("branchId", branchId)
				.setParameter("appName", appName)
				.getResultList();
	}

	@Override
	public List<Organization> findChangedOrganizationAfterDateInBranch(
			Date afterDate, Long branchId) {
		if (branchId == null) {
			return Collections.emptyList();
		}else{
			// The RSBranch cross join counts an organization as in the branch when the branch is
			// among its branches or its building's town belongs to the branch; distinct collapses
			// rows repeated per audit and change.
			return getEntityManager()
					.createQuery(
							"select distinct o "
									+"from OrganizationAudit oa "
									+"left join oa.organization o "
									+"left join oa.changes c "
									+"left join fetch o.building bd, RSBranch b"
									+" where "
									+"(b in elements(o.rsBranches) or bd is not null and bd.town in elements(b.towns)) "

									+" and b.id = :branchId "//организация связана с филиалом
									+"and c.fieldName in ('NAME','COMMENT') "//значимые изменения: имя или комментарий
									+"and oa.dateUpdate >= :afterDate "//после определённой даты
									+"and o.archive = false "
									+"and o.parent is null"
									+" ")
					.setParameter("branchId", branchId)
					.setParameter("afterDate", afterDate)
					.getResultList();

		}
	}

	@Override
	public Integer deleteUnusedAliases() {
		return getEntityManager()
				.createQuery(
						"DELETE from UrlAliases ua where ua.appName = 'CATALOG' and ua.idKey not in (select o.id from Organization o where o.parentId is null and o.archive = false)")
				.executeUpdate();
	}

	@Override
	public Integer aliasesToRootOrganization() {
		// Native UPDATE ... FROM moves each CATALOG alias from a child organization to its direct
		// parent, for example idkey 7 with parent 3 becomes 3; a deeper child moves only one level
		// per run. If deleteUnusedAliases runs first, such aliases are deleted instead of moved.
		return getEntityManager()
				.createNativeQuery("update urlaliases set idkey = o.parent_id "
						+"FROM organization o "
						
						+"\twhere appName = 'CATALOG' and idkey = o.id "
						+"and \to.parent_id is not null ")
				.executeUpdate();
	}



}
