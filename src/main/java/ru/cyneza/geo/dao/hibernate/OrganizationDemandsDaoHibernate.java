/*
 * Pages and counts organization demand records, optionally limited to one branch. Each public
 * method builds its query text through a private helper that adds the branch condition only when a
 * branch is given. It then binds the "branch" parameter under the same null check, so the
 * placeholder and its binding always appear together. A null branch therefore means every branch.
 */
package ru.cyneza.geo.dao.hibernate;

import com.googlecode.daosupport.dao.hibernate.DaoHibernate;

import java.util.List;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

import ru.cyneza.geo.dao.OrganizationDemandsDao;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.web.demands.OrganizationDemands;

public class OrganizationDemandsDaoHibernate extends DaoHibernate<Long, OrganizationDemands> implements OrganizationDemandsDao {

    public Class<OrganizationDemands> getPersitentClass() {
        return OrganizationDemands.class;
    }

    @Override
    public List<OrganizationDemands> findRange(int start, int count) {
        // Passing a null branch makes the query cover all branches, still ordered newest first.
        return findRangeOnBranch(start, count, null);
    }

    @Override
    public List<OrganizationDemands> findRangeOnBranch(int start, int count, RSBranch branch) {
        // start is the zero-based offset and count the page size; for example start 20 and count
        // 10 return the 21st to 30th newest demands.
        TypedQuery<OrganizationDemands> typedQuery = getEntityManager().createQuery(getFindRangeQuery(branch), OrganizationDemands.class)
                .setFirstResult(start)
                .setMaxResults(count);

        if (branch != null) {
            typedQuery.setParameter("branch", branch);
        }

        return typedQuery.getResultList();
    }

    private String getFindRangeQuery(RSBranch branch) {
        StringBuilder query = new StringBuilder("from OrganizationDemands");
        if (branch != null) {
            query.append(" where branch = :branch");
        }
        // Descending createdAt puts the newest demands on the first page.
        query.append(" order by createdAt desc");
        return query.toString();
    }

    @Override
    public int getCountForProcess() {
        return getCountForProcess(null);
    }

    @Override
    public int getCountForProcess(RSBranch branch) {
        Query query = getEntityManager().createQuery(getCountForProcessQuery(branch));

        if (branch != null) {
            query.setParameter("branch", branch);
        }

        // The Java type of the count depends on the provider, so it is read through Number and
        // narrowed to int.
        return ((Number) query.getSingleResult()).intValue();
    }

    private String getCountForProcessQuery(RSBranch branch) {
        // Only demands not yet accepted are counted as waiting to be processed.
        StringBuilder query = new StringBuilder("select count(*) from OrganizationDemands where accepted = false");

        if (branch != null) {
            query.append(" and branch = :branch");
        }

        return query.toString();
    }

    @Override
    public int getCount(RSBranch branch) {
        Query query = getEntityManager().createQuery(getCountQuery(branch));

        if (branch != null) {
            query.setParameter("branch", branch);
        }

        return ((Number) query.getSingleResult()).intValue();
    }

    private String getCountQuery(RSBranch branch) {
        StringBuilder query = new StringBuilder("select count(*) from OrganizationDemands");

        if (branch != null) {
            query.append(" where branch = :branch");
        }

        return query.toString();
    }
}
