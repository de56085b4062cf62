/*
 * Reads news items linked to news filters for sets of organizations. Links live in
 * catalog_newsinformationfilter rows keyed by abstract organization. Every query therefore joins
 * organization on abstractorganization_id to filter by concrete organization id. That join repeats
 * a link once for each matching organization that shares the abstract organization. The
 * map-building methods read raw Object[] rows and group or index them in Java.
 */
package ru.cyneza.geo.dao.hibernate;

import com.googlecode.daosupport.dao.hibernate.DaoHibernate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import ru.cyneza.geo.dao.NewsFilterDao;
import ru.cyneza.geo.models.NewsFilter;
import ru.cyneza.geo.models.OrganizationNews;
import ru.cyneza.geo.models.widgets.news.NewsInformation;

public class NewsFilterDaoHibernate extends DaoHibernate<Long, NewsFilter> implements NewsFilterDao {

	public Class<NewsFilter> getPersitentClass() {
		return NewsFilter.class;
	}

	@SuppressWarnings("unchecked")
	public List<NewsInformation> findNewsInformation(Long newsFilterId, List<Long> orgIds, int start, int count) {
		// An empty list returns early because "in ()" is invalid SQL. A null list passes this
		// check; StringUtils.join gives null, which is appended as the text "null", making "in
		// (null)", which matches no row.
		if (orgIds != null && orgIds.isEmpty()) {
			return new ArrayList<NewsInformation>();
		}
		// orgIds are written into the SQL text. Rows are ordered by nif.count first, then newest
		// news.
		return getEntityManager().createNativeQuery(
				new StringBuilder()
				.append("select  ni.* from catalog_newsinformationfilter nif ")
				.append(" join newsinformation ni on ni.id = nif.newsinformation_id ")
				.append(" join organization o on o.abstractorganization_id = nif.abstractorganization_id ")
				.append(" where nif.newsfilter_id = :filerId ")
				.append(" and o.id in (")
				.append(StringUtils.join(orgIds, ","))
				.append(") ")
				.append(" order by nif.count, ni.createdat desc").toString(), NewsInformation.class)
				.setParameter("filerId", newsFilterId)
				.setFirstResult(start)
				.setMaxResults(count).getResultList();

	}

	@SuppressWarnings("unchecked")
	public  List<NewsFilter> findFilterByOrganization(List<Long> orgIds) {
		// The same empty-list rule as findNewsInformation applies. Grouping by filter id and name
		// returns one row per filter. Ordering is by how many link rows matched, so the count
		// includes repeats from the organization join.
		if (orgIds != null && orgIds.isEmpty()) {
			return new ArrayList<NewsFilter>();
		}
		// Filters linked to any of the organizations, one row per filter, with the fewest links
		// first.
		return getEntityManager().createNativeQuery(
				new StringBuilder()
				.append("select  nf.id, nf.name from catalog_newsinformationfilter nif ")
				.append(" join catalog_newsfilter nf on nf.id =  nif.newsfilter_id ")
				.append(" join organization o on o.abstractorganization_id = nif.abstractorganization_id ")
				.append(" where o.id in ( " )
				.append(StringUtils.join(orgIds, ",")).append(" )")
				.append(" group by nf.id, nf.name order by count(nf.id) ")
				.toString(), NewsFilter.class).getResultList();
	}

	/**
	 * Counts the same rows findNewsInformation pages through, so it serves as that list's total. A
	 * news item linked through an abstract organization shared by several listed organizations is
	 * counted once per organization.
	 */
	public int countNewsInformation(Long newsFilterId, List<Long> orgIds) {
		if (orgIds != null && orgIds.isEmpty()) {
			return 0;
		}
		return ((Number) getEntityManager().createNativeQuery(
				"select  count(ni.id) from catalog_newsinformationfilter nif "
						+ " join newsinformation ni on ni.id = nif.newsinformation_id "
						+ " join organization o on o.abstractorganization_id = nif.abstractorganization_id "
						+ " where nif.newsfilter_id = :filerId " + " and o.id in (" + StringUtils.join(orgIds, ",")
						+ ") ").setParameter("filerId", newsFilterId).getSingleResult()).intValue();
	}	

	@SuppressWarnings("unchecked")
	public Map<Long, OrganizationNews> findOrganizationNewsByFilterAndOrganizations(Long newsFilterId, List<Long> orgIds) {
		if (orgIds != null && orgIds.isEmpty()) {
			return new HashMap<>();
		}
		// The advertisement join only affects ordering: newest news first, then higher search
		// priority, then name. Several advertisement rows of one organization count once, by
		// their highest search priority.
		List<Object[]> result = 
				getEntityManager().createNativeQuery(
				new StringBuilder()
					.append("select o.id, nif.newsinformation_id ")
					.append(" from catalog_newsinformationfilter nif ")
					.append(" join newsinformation ni on ni.id = nif.newsinformation_id ")
					.append(" join organization o on o.abstractorganization_id = nif.abstractorganization_id ")
					.append(" left outer join (select organization_id, max(searchpriority) as searchpriority from united_advertisment_organization group by organization_id) ao " )
					.append("		on ao.organization_id = o.id ")
					.append(" where nif.newsfilter_id = :filerId ")
					.append(" and o.id in (")
					.append(StringUtils.join(orgIds, ","))
					.append(")  ")
					.append(" order by ni.createdat desc, ao.searchpriority desc, o.name ")
					.toString())
					.setParameter("filerId", newsFilterId)
					.getResultList();
		
		// Rows are grouped by organization, and an OrganizationNews is created the first time an
		// id appears. Example: rows (5,100), (7,101), (5,102) give {5: 100 then 102, 7: 101}.
		// Because rows arrive newest first, addNews is called in that order for each organization.
		Map<Long, OrganizationNews> map = new HashMap<>();
		for(Object[] objects: result) {
			Long organizationId = ((Number) objects[0]).longValue();
			OrganizationNews organizationNews = map.get(organizationId);
			if (organizationNews == null) {
				organizationNews = new OrganizationNews();
				organizationNews.setOrganizationId(organizationId);
				map.put(organizationId, organizationNews);
			}
			organizationNews.addNews(((Number)objects[1]).longValue());
		}
		return map;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Map<Long, String> findLastNewsToFilterNameByOrganizationId(long abstractOrgId) {
		// The inner query takes, for each filter, the latest createdat among this abstract
		// organization's non-archived news, and keeps at most five filters. It has no ORDER BY, so
		// which five is not fixed. The outer joins then pick this organization's news rows whose
		// createdat equals that maximum. Two news items sharing the latest timestamp both appear.
		List<Object[]> result = getEntityManager().createNativeQuery(
				new StringBuilder()
					.append("select  ni1.id, nf.name from ")
					.append(" (select nif.newsfilter_id, max(ni.createdat) as createdat ") 
					.append(" 	from catalog_newsinformationfilter nif ")
					.append(" 	join newsinformation ni on ni.id = nif.newsinformation_id   ")
					.append(" 	where nif.abstractorganization_id = :aborgId and ni.archive = false ")
					.append("		group by nif.newsfilter_id limit 5) f ")
					.append(" join catalog_newsinformationfilter nif1 on nif1.newsfilter_id = f.newsfilter_id ")
					.append("		and nif1.abstractorganization_id = :aborgId ")
					.append(" join newsinformation ni1 on ni1.id = nif1.newsinformation_id ")
					.append("		and  f.createdat = ni1.createdat ")
					.append(" join catalog_newsfilter nf on nf.id = nif1.newsfilter_id")
					.toString()).setParameter("aborgId", abstractOrgId).getResultList();
		// The map is keyed by news id, so a news item that is latest under several filters keeps
		// only the filter name read last.
		Map<Long, String> map = new HashMap<>();
		for(Object[] objects: result) {
			Long newsId = ((Number) objects[0]).longValue();
			map.put(newsId, (String) objects[1]);
		}
		return map;
	}
}
