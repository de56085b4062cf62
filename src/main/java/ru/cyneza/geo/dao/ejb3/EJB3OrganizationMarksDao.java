/*
 * Reads OrganizationMarks for an organization and ranks organizations by the summed value of their
 * marks. getRating builds on findForOrganization's lookup by organization id.
 * getOrganizationWithHighestRating runs one HQL query for the ranked ids, then loads each
 * Organization in that order.
 */
package ru.cyneza.geo.dao.ejb3;

import com.googlecode.daosupport.CollectionFactory;

import java.util.List;

import javax.persistence.EntityManager;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;
import org.apache.commons.lang.StringUtils;

import ru.cyneza.geo.dao.OrganizationMarksDao;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.OrganizationMarks;
import ru.cyneza.geo.models.Tag;

public class EJB3OrganizationMarksDao extends EJB3Dao<OrganizationMarks>
		implements
			OrganizationMarksDao {

	public EJB3OrganizationMarksDao() {
	}

	public EJB3OrganizationMarksDao(final EntityManager entityManager) {
		super(entityManager);
	}

	@Override
	public Class<OrganizationMarks> getPersitentClass() {
		return OrganizationMarks.class;
	}

	public int getRating(Long organizationId) {
		OrganizationMarks om = findForOrganization(organizationId);
		// An organization with no marks row gets a rating of 0.
		return om == null ? 0 : om.getRating().intValue();
	}

	public OrganizationMarks findForOrganization(Long organizationId) {
		return (OrganizationMarks) firstOrNull(createQueryWithParams(
				"from OrganizationMarks where organization.id = :id")
				.setParameter("id", organizationId).getResultList());
	}

	/**
	 * Tag ids and town ids are joined into comma lists and written into the query text. An empty
	 * town list gives an empty list; the tag list must be non-empty, or the query gets "in ()".
	 */
	public List<Organization> getOrganizationWithHighestRating(List<Tag> tags,
			List<Long> towns) {
		if (towns != null && towns.isEmpty()) {
			return CollectionFactory.newList();
		}
		// The anonymous Transformer maps each Tag to its id so the ids can be joined into the %s
		// placeholder.
		String ids = StringUtils.join(CollectionUtils.collect(tags,
				new Transformer() {
					@Override
					public Object transform(Object element) {
						return ((Tag) element).getId();
					}
				}), ",");
		String townsString = StringUtils.join(towns, ", ");
		// The right join keeps organizations with no OrganizationMarks row, and the outer join
		// keeps marks rows with no values. Only unarchived organizations with no parent, in the
		// listed towns and carrying at least one of the tags, qualify. Ordering puts null sums
		// last, then higher sums first, then lower ids: sum 10 for id 3, sum 10 for id 2 and no
		// sum for id 1 give ids 2, 3, 1.
		List<Long> list = createQueryWithParams(String.format("select o.id "
				+ "from OrganizationMarks m "
				+ "left outer join m.marks s "
				+ "right join m.organization o "
				+ "where exists (select t.id from o.tags t where t.id in (%s)) "
				+ "and o.archive = false and o.parent is null and o.building.town.id in ("
				+ townsString + ") "
				+ "group by o "
				+ "order by case when sum(s.value) is null then 1 else 0 end, "
				+ "sum(s.value) desc, o.id", ids)).getResultList();
		List<Organization> result = CollectionFactory.newList();
		// Each id is loaded by its own lookup, one call per organization, and added in query order
		// so the ranking survives.
		for (Long id : list) {
			result.add(findByIdImpl(Organization.class, id));
		}
		return result;
	}

}
