/*
 * Loads organizations for a geographic directory, mostly by taking id lists from a Lucene index
 * interactor and turning them into entities with JPQL. It also counts organizations, reassigns
 * parents and reads aliases with JPQL, Hibernate Criteria or native SQL. The index finders pass
 * ids to resolveIds, which splits them into batches of 256 and builds one query per batch from
 * shared filter state: branch id, town list, parent-only, non-archive and result limit. findAll
 * and findAllByTagId instead run Criteria through a map of transformers that the constructors and
 * the parent and town setters fill. Filter setters must therefore be called before the query they
 * should affect.
 */
package ru.cyneza.geo.dao.ejb3;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

import ru.cyneza.geo.dao.OrganizationDao;
import ru.cyneza.geo.dao.filters.BranchFilter;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.OrganizationAlias;
import ru.cyneza.geo.search.LuceneInteractor;
import ru.cyneza.utils.ListUtils;

public class EJB3LuceneOrganizationDao extends EJB3OrganizationDao implements OrganizationDao, BranchFilter {

    /**
     * Upper size of each id batch in resolveIds; for example, 600 ids become queries of 256, 256
     * and 88 ids.
     */
    private static final int RESOLVE_ID_BATCH_SIZE = 256;

    /**
     * Set by the third constructor or setIndexInteractor; every index finder fails through
     * getIndexInteractor while it is null.
     */
    private LuceneInteractor indexInteractor;

    /**
     * Criteria transformers keyed by name and applied by executeCriteria in map iteration order;
     * putting an existing key replaces the previous transformer, so each named filter is applied
     * at most once.
     */
    private  Map<String, CriteriaTransformer> transformers = new HashMap<>();

    /**
     * Comma-joined town ids that resolveOrganizations inserts into its JPQL; the empty string
     * means no town condition.
     */
    private String townsInFilter = "";
    /**
     * Branch id used only by resolveOrganizations; null leaves out the branch join and its
     * conditions.
     */
    private Long branchId = null;

    /**
     * Each constructor calls init, so the limit and archive transformers are present for every
     * instance.
     */
    public EJB3LuceneOrganizationDao() {
        init();
    }

    public EJB3LuceneOrganizationDao(EntityManager ejbManager) {
        super(ejbManager);
        init();
    }

    public EJB3LuceneOrganizationDao(EntityManager ejbManager, LuceneInteractor indexInteractor) {
        super(ejbManager);
        this.indexInteractor = indexInteractor;
        init();
    }

    /**
     * Index-backed search: the interactor returns ids and resolveIds turns them into filtered
     * entities; the finders below follow the same pattern.
     */
    public List<Organization> findAdvanced(String street, String hhold, String orgName, String phone) {
        return resolveIds(getIndexInteractor().getAdvanced(street, hhold, orgName, phone));
    }

    public List<Organization> findByNameRoot(String pattern) {
        return resolveIds(getIndexInteractor().findOrganizationByNameRoot(pattern));
    }

    public List<Organization> findByNameStartWith(String startsWith) {
        return resolveIds(getIndexInteractor().findOrganizationByNameStartWith(startsWith));
    }

    @Override
    public List<Organization> findByKeywordsRootAndPosition(String[] keywords, String street, String building) {
        // Street and building reach the index as a two-element position array, in that order.
        return resolveIds(getIndexInteractor().findOraganizationByKeywordRootAndPosition(keywords, new String[]{street, building}));
    }

    public List<Organization> findByContactValue(String contact) {
        return resolveIds(getIndexInteractor().findOrganizationByContact(contact));
    }

    public List<Organization> findByKeywordRoot(String keyword) {
        return resolveIds(getIndexInteractor().findOrganizationByKeywordRoot(keyword));
    }

    /**
     * Guards every index search with a RuntimeException when no interactor was supplied.
     */
    private LuceneInteractor getIndexInteractor() {
        if (indexInteractor == null) {
            throw new RuntimeException("For use this method you need set up indexInteractor");
        }
        return indexInteractor;
    }

    /**
     * Both transformers read the superclass settings when transform runs, not when they are
     * registered, so later changes to the limit or archive flag take effect without registering
     * them again.
     */
    private void init() {
        transformers.put("limit", new CriteriaTransformer() {

            public Criteria transform(Criteria criteria) {
                int limit = getResultLimit();
                // A limit of zero or below means unlimited.
                if (limit > 0) {
                    criteria.setMaxResults(limit);
                }
                return criteria;
            }
        });
        transformers.put("archive", new CriteriaTransformer() {

            public Criteria transform(Criteria criteria) {
                if (isOnlyNotArchive()) {
                    return criteria.add(Restrictions.eq("archive", false));
                }
                return criteria;
            }
        });
    }

    /**
     * Builds one JPQL query for a batch, with the ids written straight into the in-list, and
     * fetches building and town in the same query.
     */
    private List<Organization> resolveOrganizations(List<Long> batch) {

        String idInString = StringUtils.join(batch, ',');

        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("select o from Organization o ")
                .append("left join fetch o.building bd ")
                .append("left join fetch bd.town ");

        // RSBranch is added as a plain cross join; the b.id condition below narrows it to the one
        // branch with the bound id.
        if (branchId != null) {
            queryBuilder.append(",RSBranch b ");
        }

        queryBuilder.append("where o.id in (")
                .append(idInString).append(")");

        if (branchId != null) {
            queryBuilder.append(" and b.id = :branch ");
        }
        if (isOnlyParent()) {
            queryBuilder.append(" and o.parent is null ");
        }
        if (isOnlyNotArchive()) {
            queryBuilder.append(" and o.archive = false ");
        }
        // With both filters, an organization passes if it belongs to the branch or lies in one of
        // the towns; with only one filter, only that condition applies. For example, branch 5 and
        // towns "1,2" give (b in elements(o.rsBranches) or bd.town.id in (1,2)).
        if (branchId != null && townsInFilter.length() > 0) {
            queryBuilder.append(" and (b in elements(o.rsBranches) or bd.town.id in (")
                    .append(townsInFilter).append(")) ");
        } else if (townsInFilter.length() > 0) {
            queryBuilder.append(" and bd.town.id in (")
                    .append(townsInFilter).append(") ");
        } else if (branchId != null) {
            queryBuilder.append(" and (b in elements(o.rsBranches)) ");
        }

        Query query = getEntityManager().createQuery(queryBuilder.toString());

        if (branchId != null) {
            query.setParameter("branch", branchId);
        }
        // The limit is set on each batch query separately.
        if (getResultLimit() > 0) {
            query.setMaxResults(getResultLimit());
        }
        return query.getResultList();
    }

    /**
     * Returns an empty list for null or empty input without querying. Otherwise it joins the batch
     * results in batch order, with row order inside a batch as the query returns it, and passes
     * them through the inherited applyGeometryFilter.
     */
    @Override
    public List<Organization> resolveIds(List<Long> idsFromIndex) {
        if (idsFromIndex == null || idsFromIndex.size() == 0) {
            return new ArrayList<Organization>();
        }

        List<Organization> result = new ArrayList<Organization>();
        List<Long> batch = new ArrayList<Long>(RESOLVE_ID_BATCH_SIZE);

        // ids are loaded in batches to keep the "in (...)" list bounded
        for (Long id : idsFromIndex) {
            // When the batch is full, it is resolved and cleared and the current id starts the
            // next batch, so no id is skipped.
            if (batch.size() < RESOLVE_ID_BATCH_SIZE) {
                batch.add(id);
            } else {
                result.addAll(resolveOrganizations(batch));
                batch.clear();
                batch.add(id);
            }
        }

        // Resolves the last, partly filled batch.
        if (batch.size() > 0) {
            result.addAll(resolveOrganizations(batch));
        }
        return applyGeometryFilter(result);
    }

    public List<Organization> findAll() {
        return executeCriteria(getHibernateSession().createCriteria(Organization.class));
    }

    /**
     * Applies every registered transformer to the criteria before listing it.
     */
    private List<Organization> executeCriteria(Criteria criteria) {
        for (CriteriaTransformer t : transformers.values()) {
            criteria = t.transform(criteria);
        }
        return criteria.list();
    }

    /**
     * Casts the EntityManager delegate to a Hibernate Session, so this path needs Hibernate as the
     * JPA provider.
     */
    private Session getHibernateSession() {
        return (Session) getEntityManager().getDelegate();
    }

    /**
     * Keeps the Criteria path in step with the superclass flag: true adds an is-null transformer
     * on parent, and false removes it.
     */
    @Override
    public void setOnlyParent(boolean onlyParent) {
        super.setOnlyParent(onlyParent);
        String key = "parent";
        if (onlyParent) {
            transformers.put(key, new CriteriaTransformer() {

                public Criteria transform(Criteria criteria) {
                    return criteria.add(Restrictions.isNull("parent"));
                }
            });
        } else {
            transformers.remove(key);
        }
    }

    /**
     * Only false is accepted; true throws UnsupportedOperationException.
     */
    public void setApplyGeometryFilter(boolean val) {
        if (val) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Sets both town filters: the joined string for resolveOrganizations and a Criteria
     * transformer that aliases building and restricts its town id. Null clears both; an empty list
     * makes the string empty, which resolveOrganizations treats as no town filter.
     */
    @SuppressWarnings("unchecked")
    public void setTownsFilter(final List<Long> towns) {
        if (towns == null) {
            townsInFilter = "";
            transformers.remove("branch");
        } else {
            townsInFilter = StringUtils.join(towns, ",");
            transformers.put("branch", new CriteriaTransformer() {

                public Criteria transform(Criteria criteria) {
                    return criteria.createAlias("building", "b").add(Restrictions.in("b.town.id", towns));
                }
            });
        }
    }

    /**
     * An empty list returns 0 without querying; otherwise the ids go straight into the in-list,
     * and only non-archived organizations are counted.
     */
    public long getOrganizationCount(List<Long> towns) {
        if (towns != null && towns.isEmpty()) {
            return 0;
        }
        return ((Number) createQueryWithParams(
                String.format("select count(*) from Organization o " +
                        "where archive=false and o.building.town in (%s)",
                        StringUtils.join(towns, ","))).getSingleResult()).longValue();
    }

    /**
     * Counts non-archived organizations in one building, with the id bound as a parameter.
     */
    public int getOrganizationCountInBuilding(Long buildingId) {
        return ((Number) createQueryWithParams("select count(*) "
                + " from Organization o "
                + " where archive=false and o.building.id = :buildingId ")
                .setParameter("buildingId", buildingId)
                .getSingleResult()).intValue();
    }

    /**
     * An empty list returns 0 without querying.
     */
    public int getOrganizationCountInBuildings(List<Long> buildingIds) {
        if (buildingIds.isEmpty()) {
            return 0;
        }
        return ((Number) createQueryWithParams(
                String.format("select count(*) from Organization o where archive=false and o.building.id in (%s)", StringUtils.join(buildingIds, ","))
        ).getSingleResult()).intValue();
    }

    /**
     * Native SQL that counts distinct abstract organizations, not organization rows, that are not
     * archived and whose building belongs to the infrastructure; a null id returns 0.
     */
    public int getOrganizationCountInInfrastructure(Long infratructureId) {
        if (infratructureId == null) {
            return 0;
        }
        StringBuilder sql = new StringBuilder();
        sql.append("select count(distinct a.id)");
        sql.append(" from");
        sql.append(" organization o");
        sql.append(" JOIN abstractorganization a ON a.id = o.abstractorganization_id");
        sql.append(" JOIN geoobject b ON o.building_id = b.id");
        sql.append(" where b.infrastructure_id = :id AND a.archive=false;");

        return ((Number) getEntityManager().createNativeQuery(sql.toString())
                .setParameter("id", infratructureId)
                .getSingleResult()).intValue();
    }

    /**
     * Runs through executeCriteria, so the limit, archive, parent and town transformers also apply
     * to tag lookups.
     */
    @Override
    public List<Organization> findAllByTagId(Long tagId) {
        return executeCriteria(getHibernateSession().createCriteria(Organization.class)
                .createAlias("tags", "t")
                .add(Restrictions.eq("t.id", tagId)));
    }

    public void setIndexInteractor(LuceneInteractor indexInteractor) {
        this.indexInteractor = indexInteractor;
    }

    public String findOrganizationNameById(long organizationId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Only stored here; resolveOrganizations reads it, and the Criteria path does not use it.
     */
    public void setBranchFilter(Long branchId) {
        this.branchId = branchId;
    }

    /**
     * Unlike resolveIds, this applies no filters and no limit.
     */
    public List<Organization> findByIds(List<Long> organizationIds) {
        if (organizationIds == null || organizationIds.isEmpty()) {
            return Collections.emptyList();
        }
        return createQueryWithParams(
                String.format("from Organization where id in (%s)", StringUtils.join(organizationIds, ","))).getResultList();
    }

    /**
     * Native update that makes the row a top-level organization with the given name and comment;
     * returns the number of updated rows.
     */
    public int setParentOrganization(Long id, String name, String comment) {
        return getEntityManager().createNativeQuery("update organization  set name=:name, comment=:comment, parent_id=null  where id =:id ")
                .setParameter("name", name)
                .setParameter("comment", comment)
                .setParameter("id", id)
                .executeUpdate();
    }

    /**
     * Places the listed organizations under parentId and clears their name and comment; a null or
     * empty list updates nothing and returns 0.
     */
    public int setBranchOrganizations(List<Long> ids, Long parentId) {
        if (ids == null || ids.isEmpty()) {
            return 0;
        }
        return getEntityManager().createNativeQuery(
                String.format("update organization  set name=null, comment=null, parent_id=:parentId  where id in (%s)", StringUtils.join(ids, ", ")))
                .setParameter("parentId", parentId)
                .executeUpdate();
    }

    public List<Organization> findNotArchiveOrganizationByIds(List<Long> organizationIds) {
        if (organizationIds == null || organizationIds.isEmpty()) {
            return new ArrayList<Organization>();
        }
        return getQueryNotArchiveOrganizationByIds(organizationIds).getResultList();
    }

    /**
     * Both the organization and its abstract organization must be non-archived.
     */
    private Query getQueryNotArchiveOrganizationByIds(List<Long> orgIds) {
        return createQueryWithParams(String.format("select o from Organization as o "
                + " join fetch o.abstractOrganization as a "
                + " where o.id in (%s) and a.archive = false AND o.archive = false",
                StringUtils.join(orgIds, ",")));
    }

    public List<Organization> findOrganizationOrderByPriority(List<Long> organizationIds) {
        if (organizationIds == null || organizationIds.isEmpty()) {
            return Collections.emptyList();
        }
        // The left join keeps organizations with no advertisement row. Several advertisement rows
        // of one organization count once, by their highest search priority.
        return getEntityManager()
                .createNativeQuery(
                        String.format("select o.* from organization as o "
                        + " left outer join (select organization_id, max(searchpriority) as searchpriority from united_advertisment_organization group by organization_id) as ao on ao.organization_id = o.id "
                        + " where o.id in (%s) order by ao.searchpriority desc",
                        StringUtils.join(organizationIds, ",")),
                        Organization.class)
                .getResultList();
    }

    /**
     * When no pp_alias row exists, the alias falls back to the abstract organization id as text;
     * for example, id 42 without an alias yields "42".
     */
    public OrganizationAlias getOrganizationAlias(Long organizationId) {
        Object[] queryResult = (Object[]) getEntityManager()
                .createNativeQuery("select o.id, o.abstractorganization_id, coalesce(a.name, o.abstractorganization_id||'') "
                        + " from organization o "
                        + " left join pp_alias a on a.abstractorganization_id = o.abstractorganization_id "
                        + " where o.id = :organizationId")
                .setParameter("organizationId", organizationId)
                .getSingleResult();
        if (queryResult == null) {
            return null;
        }
        return parseDataToOrganizationAlias(queryResult);
    }

    public List<OrganizationAlias> getOrganizationsAliases(List<Long> organizationsIds) {
        List<OrganizationAlias> result = new ArrayList<>();
        if (organizationsIds != null && !organizationsIds.isEmpty()) {
            List<Object[]> queryResult = getEntityManager()
                    .createNativeQuery("select o.id, o.abstractorganization_id, coalesce(a.name, o.abstractorganization_id||'') "
                            + " from organization o "
                            + " left join pp_alias a on a.abstractorganization_id = o.abstractorganization_id "
                            + " where o.id in ("+StringUtils.join(organizationsIds, ",")+")")
                    .getResultList();
            for (Object[] data : queryResult) {
                result.add(parseDataToOrganizationAlias(data));
            }
        }
        return result;
    }

    /**
     * Reads three positional columns: organization id, abstract organization id and alias; the ids
     * are cast to Number because native queries can return different numeric types.
     */
    private OrganizationAlias parseDataToOrganizationAlias(Object[] data) {
        OrganizationAlias result = new OrganizationAlias();
        result.setOrganizationId(((Number) data[0]).longValue());
        result.setAbstractOrganizationId(((Number) data[1]).longValue());
        result.setAlias((String) data[2]);
        return result;
    }

    /**
     * Returns abstract organization ids that have an ACTIVE advertisement order whose start-to-end
     * range contains date; with no distinct, an id appears once per matching order.
     */
    public List<Long> findAbstractOrganizationIdsWithPaymentAndDate(List<Long> abstractOrganizationIds, Date date) {
        if (abstractOrganizationIds == null || abstractOrganizationIds.isEmpty()) {
            return Collections.emptyList();
        }

        StringBuilder sql = new StringBuilder("SELECT o.abstractorganization_id ");
        sql.append(" FROM advertismentorder a");
        sql.append("   JOIN organization o ON o.id = organization_id");
        sql.append(" WHERE o.abstractorganization_id in (");
        sql.append(StringUtils.join(abstractOrganizationIds, ','));
        sql.append("   )");
        sql.append("   AND a.status = 'ACTIVE' ");
        sql.append("   AND :date BETWEEN a.startat AND a.endat");
        List<BigInteger> paymentOrganizationIds = getEntityManager().createNativeQuery(sql.toString())
                .setParameter("date", date)
                .getResultList();

        // The native query returns BigInteger ids, which are converted to Long here.
        return ListUtils.convertNumberToLong(paymentOrganizationIds);
    }
}
