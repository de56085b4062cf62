/*
 * Suggests other organizations that are like a given one, and stores the similar-organization
 * display settings for each organization. The suggestion comes from one native SQL query that
 * ranks organizations by how many of the given tags they share and then by their summed mark
 * values. Before the list is returned, the source organization's own id is removed from it.
 */
package ru.cyneza.geo.dao.lightstack.hibernate;

import com.googlecode.daosupport.dao.hibernate.DaoHibernate;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;
import org.apache.commons.lang.StringUtils;

import ru.cyneza.geo.dao.SimilarOrganizationsDao;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.Tag;
import ru.cyneza.geo.models.widgets.similarorg.SimilarOrgShow;

public class SimilarOrganizationsDaoHibernate extends DaoHibernate<Long, SimilarOrgShow> implements SimilarOrganizationsDao {

    public Class<SimilarOrgShow> getPersitentClass() {
        return SimilarOrgShow.class;
    }

    @Override
    public SimilarOrgShow getSimilarOrgShowsByOrganization(long orgId) {
        // Looks up by organization id with a positional parameter and passes the list to
        // firstOrNullCheck.
        return firstOrNullCheck(getEntityManager().createQuery("from SimilarOrgShow where" +
                " organization.id=?").setParameter(1, orgId).getResultList());
    }

    @Override
    public List<Long> getSimilarOrganizations(Long id, List<Tag> tags, RSBranch rsbranch, int maxResult) {
        // Any missing input or an empty tag list returns an empty list without querying.
        if (id == null || rsbranch == null || tags == null || tags.isEmpty()) {
            return Collections.emptyList();
        }
        // Builds the IN list from tag ids. For example, tags with ids 3 and 7 become "3,7".
        final String tagsString = StringUtils.join(CollectionUtils.collect(tags, new Transformer() {
            @Override
            public Object transform(Object element) {
                return ((Tag) element).getId();
            }
        }), ",");

        // Candidates must be top-level (parent_id null), not archived, and either linked to the
        // branch or in a building whose town belongs to the branch. Grouping by o.id counts the
        // matching tag rows for each organization. A missing rating sorts as 0.
        final String query = String.format("select o.id from Organization o " +
                "left join tag_organization t on (t.organizations_id = o.id) " +
                "left outer join geoobject go on (o.building_id = go.id) " +
                "left join OrganizationMarks omarks on (omarks.organization_id = o.id) " +
                "left join (select sum(m.value) s, m.organizationmarks_id from mark m group by m.organizationmarks_id)" +
                " rating on (rating.organizationmarks_id = omarks.id) " +
                "where o.parent_id is null and t.tags_id IN (%s) and o.archive = false " +
                "and (exists( select o_rb.organization_id from organization_rsbranch o_rb " +
                " where  o_rb.rsbranches_id = %s and o.id = o_rb.organization_id) or" +
                " (go.id is not null and go.building_town_id in " +
                "(select town_id from rsbranchs_towns_link where rsbranch_id = %s))) group by o.id, rating.s " +
                "order by count(t.tags_id) desc, case when rating.s is null then 0 else rating.s end desc",
                tagsString, rsbranch.getId(), rsbranch.getId());

        // Asks for one extra row because the source organization usually matches its own tags.
        // With maxResult 5, six ids are fetched. If the source is among them, five remain; if not,
        // six are returned.
        final List<BigInteger> orgIds = getEntityManager().createNativeQuery(query).setMaxResults(maxResult + 1).getResultList();
        List<Long> result = new ArrayList<Long>();
        for (BigInteger orgId : orgIds) {
            result.add(orgId.longValue());
        }
        // id is a Long, so this calls remove(Object) and drops the value, not an element at an
        // index.
        result.remove(id);
        return result;
    }
}
