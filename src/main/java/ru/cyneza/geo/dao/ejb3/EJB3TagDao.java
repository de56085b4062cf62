/*
 * Looks up Tag entities, and tag ids, through the inherited EntityManager helpers. It uses JPQL
 * for lookups by name, keyword and id, and native SQL for the queries that join tags to
 * organizations, branches, the restricttag table and yandex_wordstat. Name and keyword matching
 * lower-cases both the stored value and the argument, so matches ignore case. Native count and id
 * columns come back as BigInteger and are turned into long before returning. Several methods
 * return a new empty list on empty input instead of running a query.
 */
package ru.cyneza.geo.dao.ejb3;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.commons.lang.StringUtils;

import ru.cyneza.geo.dao.TagDao;
import ru.cyneza.geo.models.SpecialTag;
import ru.cyneza.geo.models.Tag;
import ru.cyneza.geo.models.utils.StringToGeoObjectHelper;

/**
 * Every query runs through the EntityManager handed to the constructor or set up by the EJB3Dao
 * base.
 */
public class EJB3TagDao extends EJB3Dao<Tag> implements TagDao {
    private static final long serialVersionUID = 1L;

    public EJB3TagDao() {
        super();
    }

    public EJB3TagDao(EntityManager em) {
        super(em);
    }

    @SuppressWarnings("unchecked")
    public List<Tag> findByNamePattern(String pattern) {
        // A null or empty pattern returns an empty list at once, without reaching the database.
        if (StringUtils.isEmpty(pattern)) {
            return new ArrayList<Tag>(0);
        }

        // The pattern goes through StringToGeoObjectHelper.prepareForLike before it is bound, and
        // it is compared against the lower-cased name with LIKE.
        Query query = applyResultLimit(createQueryWithParams("SELECT t FROM Tag t WHERE lower(t.name) like ?1")).setParameter(
                1, StringToGeoObjectHelper.prepareForLike(pattern));

        applyResultLimit(query);
        return query.getResultList();
    }

    @SuppressWarnings("unchecked")
    public List<Tag> findByKeyword(String keyword) {
        // The keyword is lower-cased to match lower(k.name); a null keyword throws
        // NullPointerException here.
        keyword = keyword.toLowerCase();
        // IN(t.keywords) joins each tag to its keyword collection, so a tag is selected when any
        // one of its keywords matches.
        String query = "SELECT t FROM Tag t, IN(t.keywords) k WHERE lower(k.name) = ?1";

        return createQueryWithParams(query).setParameter(1, keyword).getResultList();
    }

    @Override
    public Class<Tag> getPersitentClass() {
        return Tag.class;
    }

    @Override
    public SpecialTag getTagType(Tag tag) {
        // Any exception, such as no matching row, more than one row, or a null tag or id, is
        // caught and turned into a null result.
        try {
            return (SpecialTag) createQueryWithParams("SELECT st FROM SpecialTag st WHERE st.tagId=?1")
                    .setParameter(1, tag.getId().longValue()).getSingleResult();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Tag findExactName(String name) {
        // Returns the first tag whose name property equals the argument, or null through
        // firstOrNullCheck when none match.
        return firstOrNullCheck(findAllByProperty("name", name, false, ""));
    }

    @Override
    public Tag getLike(Tag object) {
        // An id takes precedence over the name, and the name is used only when it is non-empty;
        // with neither set the result is null.
        if (object.getId() != null) {
            return findById(object.getId());
        }
        if (!StringUtils.isEmpty(object.getName())) {
            return findExactName(object.getName());
        }
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Tag> findTagsByNameIgnoreCase(String name) {
        // Uses the short HQL form without SELECT and binds the lower-cased argument, so "Cafe" and
        // "cafe" find the same rows.
        return createQueryWithParams("from Tag where lower(name) = :name").setParameter("name", name.toLowerCase())
                .getResultList();
    }

    @Override
    public long getCountUseTagInRSBranch(Long tagId, Long idRSBranch) {
        // Counts organizations in the given branch that carry the tag, joining organization to
        // abstractorganization for the branch and to tag_organization for the tag.
        StringBuilder sql = new StringBuilder("SELECT count(o.*)");
        sql.append(" FROM organization o");
        sql.append("    INNER JOIN abstractorganization ao ON ao.id = o.abstractorganization_id");
        sql.append("    INNER JOIN tag_organization tor ON tor.organizations_id = o.id");
        sql.append(" WHERE tor.tags_id = :tagId");
        sql.append("    AND ao.branch_id = :branchId");
        // The cast assumes the driver returns count() as BigInteger.
        BigInteger result = (BigInteger) getEntityManager().createNativeQuery(sql.toString()).setParameter("tagId", tagId)
                .setParameter("branchId", idRSBranch).getSingleResult();

        return result.longValue();
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Tag> getTopTagsByOrganizationsId(List<Long> orgsId, int limit) {
        // The ids are joined with commas, so [3, 7] becomes "3,7"; a null or empty list joins to
        // null or "" and returns an empty list.
        String listIds = StringUtils.join(orgsId, ",");
        if (StringUtils.isEmpty(listIds)) {
            return new ArrayList<Tag>();
        }

        // The joined ids are inserted in place of %s rather than bound as a parameter. Tags are
        // grouped and ordered by how many of the listed organizations link to them, most-used
        // first.
        String sqlString = "select t.id, t.name " + " from Tag t " + "  left join tag_organization t_o on (t_o.tags_id=t.id) "
                + "where " + "  t_o.organizations_id in (%s) " + " group by t.id, t.name "
                + " order by count(t.id) desc ";

        Query nativeQuery = getEntityManager().createNativeQuery(String.format(sqlString, listIds), Tag.class);
        // A limit of zero or less leaves the result unbounded.
        if (limit > 0) {
            nativeQuery.setMaxResults(limit);
        }

        return nativeQuery.getResultList();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Tag findTagByYandexStat(String yandexstat, Long branchId) {
        // Matches the lower-cased phrase within the branch and, through ORDER BY yw.value DESC
        // with setMaxResults(1), keeps only the tag of the highest-valued row.
        List<Tag> tags = getEntityManager()
                .createNativeQuery(
                        "select t.* from yandex_wordstat yw "
                                + " join tag t on t.id = yw.tag_id "
                                + " where yw.branch_id = :branchId and "
                                + " lower(yw.name) = :keyword order by yw.value desc",
                                Tag.class)
                        .setParameter("branchId", branchId).setParameter("keyword", yandexstat.toLowerCase())
                        .setMaxResults(1).getResultList();

        if (tags.isEmpty()) {
            return null;
        }
        return tags.get(0);
    }

    @Override
    public List<Long> getTagIdsByRsbranchId(Long branchId, String name) {
        StringBuilder sql = new StringBuilder("SELECT t.id");
        sql.append(" FROM tag t");
        // The LEFT JOIN is limited to restrictions of this branch, and "rt is null" then keeps
        // only tags with no such restriction.
        sql.append(" LEFT JOIN restricttag rt ON rt.tag_id = t.id");
        sql.append(" AND rt.branch_id = :branchId");
        sql.append(" WHERE ");
        // ilike is PostgreSQL's case-insensitive LIKE, so the name need not be lower-cased; it is
        // wrapped in % below for a substring match.
        sql.append(" lower(t.name) ilike :name AND  rt is null");

        @SuppressWarnings("unchecked")
        List<BigInteger> tagsIds = getEntityManager().createNativeQuery(sql.toString()).setParameter("branchId", branchId)
                .setParameter("name", "%" + name + "%").getResultList();

        // The native id column arrives as BigInteger and each value is converted to long.
        List<Long> result = new ArrayList<Long>(tagsIds.size());
        for (BigInteger tagId : tagsIds) {
            result.add(tagId.longValue());
        }

        return result;
    }

    @Override
    public List<Long> findTagIdsByNameAndBranchIdIgnoreCase(Long branchId, String name) {
        StringBuilder sql = new StringBuilder("SELECT t.id");
        sql.append(" FROM tag t");
        sql.append(" LEFT JOIN restricttag rt ON rt.tag_id = t.id");
        sql.append(" AND rt.branch_id = :branchId");
        sql.append(" WHERE ");
        // Exact match on the lower-cased name, with the same per-branch restriction filter as
        // getTagIdsByRsbranchId.
        sql.append(" lower(t.name) = :name AND  rt is null");

        @SuppressWarnings("unchecked")
        List<BigInteger> tagsIds = getEntityManager().createNativeQuery(sql.toString()).setParameter("branchId", branchId)
                .setParameter("name", name.toLowerCase()).getResultList();

        List<Long> result = new ArrayList<Long>(tagsIds.size());
        for (BigInteger tagId : tagsIds) {
            result.add(tagId.longValue());
        }

        return result;
    }

    @Override
    public List<Tag> findPossibleTags(Long branchId, List<Long> tags, int count) {
        // Null or empty input returns early, which also keeps the IN list below from being empty.
        if (tags == null || tags.isEmpty()) {
            return new ArrayList<Tag>();
        }

        StringBuilder sql = new StringBuilder("SELECT t.* ");
        sql.append(" FROM organization o ");
        sql.append("   JOIN tag_organization tago ON tago.organizations_id = o.id ");
        // cto picks organizations that have any of the given tags, and tago lists every tag of
        // those organizations, so the given tags themselves also appear in the result.
        // Organizations are limited to the branch through abstractorganization.
        sql.append("   JOIN tag_organization cto ON o.id = cto.organizations_id ");
        sql.append("   JOIN tag t ON t.id = tago.tags_id ");
        sql.append("   JOIN abstractorganization ao ON ao.id = o.abstractorganization_id and ao.branch_id = :branchId ");
        // Unlike the id queries above, this restricttag join is not limited to the branch, so a
        // tag restricted in any branch is dropped.
        sql.append("   LEFT JOIN restricttag rt ON rt.tag_id = tago.tags_id ");
        sql.append(" WHERE cto.tags_id in( ");
        sql.append(StringUtils.join(tags, ','));
        sql.append(" ) ");
        sql.append("   AND rt is null ");
        sql.append(" GROUP BY t.id ");
        // Tags are ranked by the number of distinct organizations they share with the given tags,
        // and count caps the number of rows.
        sql.append(" ORDER BY count(distinct o.id) DESC ");

        @SuppressWarnings("unchecked")
        List<Tag> tagsIds = getEntityManager().createNativeQuery(sql.toString(), Tag.class).setParameter("branchId", branchId)
                .setMaxResults(count).getResultList();

        return tagsIds;
    }

}
