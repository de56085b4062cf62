/*
 * Looks up organizations with JPQL queries whose join and WHERE prefix come from getWhereString,
 * which is built from three instance flags. applyGeometryFilter joins GeoObjectFilterItem rows to
 * the organization's building, onlyParent keeps rows with no parent, and onlyNotArchive drops
 * archived rows. The flags are set through setters and shape every later query that calls
 * getWhereString. findByBuilding reads only onlyNotArchive, while the tag-set, audit,
 * abstract-organization and tag-ranking queries ignore the flags. The applyGeometryFilter method
 * applies the same geometry restriction in memory to a list that is already loaded. Subclasses
 * must supply the keyword, root and position search.
 */
package ru.cyneza.geo.dao.ejb3;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.cyneza.geo.dao.OrganizationDao;
import ru.cyneza.geo.geom.services.GeometryService;
import ru.cyneza.geo.models.AbstractOrganization;
import ru.cyneza.geo.models.GeoObjectFilterItem;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.Tag;
import ru.cyneza.geo.models.geoobject.GeoObject;
import ru.cyneza.geo.models.geoobject.Street;
import ru.cyneza.geo.models.geoobject.building.Building;

public abstract class EJB3OrganizationDao extends EJB3Dao<Organization> implements OrganizationDao {
	private static final long serialVersionUID = 1L;

	/**
	 * Shared by every instance; findByBuilding uses it to expand a building into the geo-objects
	 * whose ids are matched against o.building.id.
	 */
	private static GeometryService geometryService = GeometryService.getInstance();
	/**
	 * Both flags are false until a setter changes them, and getWhereString reads them on every
	 * call, so they must be set before the query is built.
	 */
	private boolean onlyParent;
	private boolean onlyNotArchive;

	private static final Logger LOGGER = LoggerFactory.getLogger(EJB3OrganizationDao.class);

	/**
	 * Если параметр равен true - результата методов применения фильтра
	 * будут пересиесекаться с записями в таблице geo_filter_item
	 */
	private boolean applyGeometryFilter;

	public EJB3OrganizationDao() {

	}

	public EJB3OrganizationDao(EntityManager entityManager) {
		super(entityManager);
	}

	@Deprecated
	private List<Organization> addBranches(List<Organization> orgs) {
		throw new UnsupportedOperationException();
	}

	public List<Organization> findByStreet(Street street) {
		return createQueryWithParams("SELECT o FROM Organization o"
				+ getWhereString() + "o.building.street = ?1").setParameter(1, street)
				.getResultList();
	}

	public abstract List<Organization> findByKeywordsRootAndPosition(String[] keywords,
			final String root, String position);

	/**
	 * Keeps an organization only when its building id is among the geo-object ids of all
	 * GeoObjectFilterItem rows. If the flag is off, the result is a new list with the same
	 * elements in the same order. If the flag is on and the filter table is empty, the result is
	 * empty.
	 */
	public List<Organization> applyGeometryFilter(List<Organization> list) {
		Set<Long> filter = new HashSet<Long>();
		// The flag is read once into a local variable so that loading the filter set and filtering
		// the list use the same decision.
		boolean applyGeometryFilter = isApplyGeometryFilter();
		if (applyGeometryFilter) {
			LOGGER.info("Filter result by geometry");
			List<GeoObjectFilterItem> items = createQueryWithParams("FROM GeoObjectFilterItem").getResultList();
			for (GeoObjectFilterItem item : items) {
				filter.add(item.getGeoObject().getId());
			}
		}

		List<Organization> result = new ArrayList<Organization>();
		for (Organization o: list) {
			if (applyGeometryFilter && !filter.contains(o.getBuildingId())) {
				continue;
			}
			result.add(o);
		}
		return result;
	}

	/**
	 * The pattern is only lowercased and gets no wildcard, so the caller must supply any % itself.
	 * A null pattern throws NullPointerException here.
	 */
	public List<Organization> findByTagPattern(String pattern) {
		pattern = pattern.toLowerCase();

		return createQueryWithParams(
				"SELECT o FROM Organization o, IN(o.tags) t " + getWhereString()
						+ "lower(t.name) like :tagPattern").setParameter("tagPattern",
				pattern).getResultList();
	}

	/**
	 * The house number becomes a prefix pattern, so searching "1" matches "1", "12" and "1a". The
	 * loop below then keeps "1" and "1a" but drops "12". The street pattern gets no wildcard.
	 */
	public List<Organization> findByAddress(String streetPattern, String houseNumber) {
		streetPattern = streetPattern.toLowerCase();
		String houseNumberPattern = houseNumber.toLowerCase() + "%";
		List<Organization> all = createQueryWithParams(
				"SELECT o FROM Organization o"
						+ getWhereString()
						+ "lower(o.building.street.name) like :street and "
						+ " lower(o.building.number) like :houseNumber").setParameter("street",
				streetPattern).setParameter("houseNumber", houseNumberPattern)
				.getResultList();
		// Отбрасываем дома, номер которых продолжается цифрой (например, 12 при поиске 1)
		List<Organization> result = new ArrayList<Organization>();
		for (Organization o:all) {
			String num = o.getBuilding().getNumber();
			// When the lengths are equal, the number matched exactly. Otherwise the LIKE prefix
			// guarantees the stored number is longer, so the character right after the searched
			// prefix exists. For "1" against "12", index 1 holds '2', which is a digit, so that
			// organization is dropped.
			if (houseNumber.length() != num.length()) {
				if (Character.isDigit(num.charAt(houseNumber.length()))) {
					continue;
				}
			}
			result.add(o);
		}
		return result;
	}

	/**
	 * Matches keyword names exactly, ignoring case, by joining organization tags to their
	 * keywords. JPQL without DISTINCT returns an organization once per matching tag-keyword pair.
	 */
	public List<Organization> findByKeyword(String text) {
		text = text.toLowerCase();
		return createQueryWithParams(
				"SELECT o FROM Organization o, IN(o.tags) t, IN(t.keywords) k"
						+ getWhereString() + "lower(k.name) = :keyword").setParameter(
				"keyword", text).getResultList();
	}

	@Deprecated
	public List<Organization> getToStartSearchBanner() {
		throw new UnsupportedOperationException();
	}

	@Deprecated
	public List<Organization> getToBottomSearchBanner() {
		throw new UnsupportedOperationException();
	}

	@Deprecated
	public List<Organization> getToInstrumentPanelBanner() {
		throw new UnsupportedOperationException();
	}

	/**
	 * A null building or an unsaved building with a null id returns an empty list without
	 * querying. A maxResult of 0 means no limit. Only onlyNotArchive is applied here; the geometry
	 * and parent flags are not.
	 */
	public List<Organization> findByBuilding(Building building, int maxResult) {
		if (building == null || building.getId() == null) {
			return new ArrayList<Organization>();
		}
		Collection<GeoObject> geoobjects = geometryService.findAllGeoobjects(building);

		// Maps each geo-object to its id. The ids are then joined with commas straight into the IN
		// clause instead of being bound as a parameter.
		Collection<Long> ids = CollectionUtils.collect(geoobjects, new Transformer() {
			public Object transform(Object input) {
				return ((GeoObject) input).getId();
			}
		});

		String queryString = "SELECT o FROM Organization o WHERE o.building.id in (%s)";

		if (onlyNotArchive) {
			queryString += " and (o.archive = false)";
		}

		Query query = createQueryWithParams(String.format(queryString,
				StringUtils.join(ids, ",")));
		if (maxResult != 0) {
			query = query.setMaxResults(maxResult);
		}
		return query.getResultList();
	}

	public List<Organization> findByBuilding(Building building) {
		return findByBuilding(building, 0);
	}

	public void setApplyGeometryFilter(boolean applyGeometryFilter) {
		this.applyGeometryFilter = applyGeometryFilter;
	}

	public boolean isApplyGeometryFilter() {
		return applyGeometryFilter;
	}

	/**
	 * Returns a FROM-tail and WHERE prefix that always ends in "WHERE " or "and ", so the caller
	 * must append one final condition. For example, with the geometry filter and onlyParent set,
	 * it yields ", GeoObjectFilterItem f WHERE f.geoObject = o.building and  o.parent is null and
	 * ". The leading comma adds a join to the caller's FROM list.
	 */
	protected String getWhereString() {
		String result = " WHERE ";
		if (isApplyGeometryFilter()) {
			// Assignment rather than append, because this variant replaces the bare " WHERE ".
			result = ", GeoObjectFilterItem f WHERE f.geoObject = o.building and "; 
		}
		if (isOnlyParent()) {
			result += " o.parent is null and ";
		}
		if (isOnlyNotArchive()) {
			result += " o.archive = false and ";
		}
		return result;
	}

	public List<Organization> findAllByTagId(Long id) {
		return createQueryWithParams(
				"SELECT o FROM Organization o, IN(o.tags) t " + getWhereString() + "t.id = ?1")
				.setParameter(1, id).getResultList();
	}

	@Deprecated
	public List<Organization> findAllForParent(Organization organization) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Class<Organization> getPersitentClass() {
		return Organization.class;
	}

	public boolean isOnlyParent() {
		return onlyParent;
	}

	public void setOnlyParent(boolean onlyParent) {
		this.onlyParent = onlyParent;
	}

	/**
	 * The JPQL starts with "from" and has no select, so the selected entity is the single alias o.
	 */
	public List<Organization> findAllByTown(Long town) {
		return createQueryWithParams(
				"from Organization o " + getWhereString() + " o.building.town.id = :town")
				.setParameter("town", town).getResultList();
	}

	@Override
	public List<Organization> findAll() {
		// "1=1" closes the trailing "WHERE " or "and " from getWhereString, so the flags alone
		// decide the filter.
		return createQueryWithParams("from Organization o " + getWhereString() + " 1=1").getResultList();
	}
	
	/**
	 * An empty tag list or town list returns an empty list without querying. This query fixes
	 * non-archived and parent-only rows itself and ignores all three flags.
	 */
	public List<Organization> findAllByTagsId(List<Tag> tags, List<Long> towns) {
		if (tags.size()==0 || towns.size()==0) return new ArrayList<Organization>();
		String tagsString = org.apache.commons.lang.StringUtils.join(CollectionUtils.collect(tags, new Transformer() {
			public Object transform(Object input) {
				return ((Tag) input).getId();
			}
		}), ",");
		
		String townsString = StringUtils.join(towns, ", ");
		
		// Tag ids and town ids are formatted into the two IN lists in that order.
		String sql = "select o " + 
	        " from Organization o, IN(o.tags) t " + 
	        " where o.archive = false and o.parent is null " + 
	        " and t.id in (%s) and " + 
	        " o.building.town.id in (%s)";
		List list = createQueryWithParams(String.format(sql, tagsString, townsString)).getResultList();
		// The tag join yields one row per matching tag, so an organization with tags 3 and 5 comes
		// back twice for tags [3,5]. The HashSet collapses these duplicates but loses the query
		// order.
		return new ArrayList<Organization>(new HashSet(list));
	}

	public boolean isOnlyNotArchive() {
		return onlyNotArchive;
	}

	public void setOnlyNotArchive(boolean onlyNotArchive) {
		this.onlyNotArchive = onlyNotArchive;
	}

	/**
	 * Maps each organization that has audit rows with dateStart <= dateUpdate < dateEnd to its
	 * latest update time in that range. The interval is half-open, so back-to-back windows never
	 * count a row twice.
	 */
	public Map<Long, Date> getChangedOrganizationsId(Date dateStart, Date dateEnd) {
		Map<Long, Date> result = new HashMap<Long, Date>();
		List<Object[]> list = createQueryWithParams(
				"select oa.organization.id, max(oa.dateUpdate) " +
				"from OrganizationAudit oa " +
				"where oa.dateUpdate >= :dateStart and oa.dateUpdate < :dateEnd " +
				"group by oa.organization.id")
				.setParameter("dateStart", dateStart).setParameter("dateEnd", dateEnd).getResultList();
		for (Object[] current:list) {
			result.put((Long) current[0], (Date) current[1]);
		}
		return result;
	}
	
	
	/**
	 * A null organization returns null. Otherwise the first AbstractOrganization tied to that
	 * organization's id is passed through firstOrNull.
	 */
	public AbstractOrganization getAbstractOrganization(Organization organization) {
		if (organization == null) return null;
		return (AbstractOrganization) firstOrNull(createQueryWithParams(
				"from AbstractOrganization where organization.id = :id ")
				.setParameter("id", organization.getId()).getResultList());
	}
	
	public AbstractOrganization getAbstractOrgaByIdsBranches(List<Long> ids) {
		// An empty list returns null without querying. The ids are joined into the IN clause, and
		// the first row found is returned through firstOrNull.
		if (ids != null && ids.isEmpty()) {
			return null;
		}
		String joinIds = StringUtils.join(ids, ",");
		return (AbstractOrganization) firstOrNull(createQueryWithParams(
				String.format("from AbstractOrganization where organization.id in (%s) ", joinIds))
				.getResultList());
	}
	
	/**
	 * Orders the given organizations with native SQL, dropping archived ones, by how many of the
	 * given tags each carries; ties are ordered randomly and the result is cut to limit rows. A
	 * null or empty id list returns an empty list. With a null or empty tagIds list, every tag of
	 * the organization counts.
	 */
	public List<Organization> getOrderOrganizationByTagsCoincidence(List<Long> organizationsId, List<Long> tagIds, int limit) {
		if (organizationsId == null || organizationsId.isEmpty()) {
			return Collections.emptyList();
		}
		String tagIf = "";
		// The tag condition sits in the ON clause of the left outer join, so an organization with
		// none of the tags still appears, with a count of 0, instead of being removed.
		if (tagIds != null && !tagIds.isEmpty()) {
			tagIf = "and t_o.tags_id in (" + StringUtils.join(tagIds, ",") + ")"; 
		}
		String query = 
		  "select o.* from organization o " + 
		  "\tleft outer join tag_organization t_o on (o.id=t_o.organizations_id " + tagIf + ") " + 
		  "where " + 
		  "\to.id in (" + StringUtils.join(organizationsId, ",") + ") and " + 
		  "\to.archive = false "+ 
		  "group by o.id " + 
		  "order by count(t_o.tags_id) desc, random() " + 
		  "limit " + limit;
		
		// The native query maps rows straight to Organization, which is why it selects only o.*
		// and groups by o.id.
		return getEntityManager().createNativeQuery(query, Organization.class).getResultList();
	}

}
