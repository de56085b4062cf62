/*
 * Native-SQL queries over localized tags: top tags for organizations, lookups by tag ids with or
 * without a fallback name, localization checks, and name searches that leave out tags restricted
 * in a branch. Id lists are joined into the SQL as comma-separated text, and every other value is
 * bound as a parameter. The EntityManager comes only from setEntityManager, because there is no
 * constructor that takes one.
 */
package ru.cyneza.geo.dao.ejb3;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.persistence.Query;

import org.apache.commons.lang.StringUtils;

import ru.cyneza.geo.dao.LocaleTagDao;
import ru.cyneza.geo.models.LocaleTag;

public class EJB3LocaleTagDao extends EJB3Dao<LocaleTag> implements LocaleTagDao {

    private static final long serialVersionUID = 1L;

    public List<LocaleTag> getTopTagsByOrganizationsId(List<Long> orgsId, String locale, int limit) {
        // Returning early avoids building "in ()", which is invalid SQL.
        if (orgsId.isEmpty())
            return Collections.emptyList();

        StringBuilder sql = new StringBuilder("SELECT t.*");
        sql.append(" FROM locale_tag t ");
        sql.append("   left join tag_organization t_o on (t_o.tags_id=t.id)");
        sql.append(" WHERE ");
        sql.append("   t_o.organizations_id in (" );
        // Ids become literal text, so [3, 8] produces "in (3,8)".
        sql.append(StringUtils.join(orgsId, ","));
        sql.append(")");
        sql.append(" AND locale = :locale");
        sql.append(" GROUP BY t.id, t.name, t.locale");
        // Tags are ranked by how many of the given organizations link to them, most frequent
        // first; a limit of 0 or less returns all of them.
        sql.append(" ORDER BY count(t.id) desc");
        Query nativeQuery = getEntityManager().createNativeQuery(sql.toString(), LocaleTag.class);
        nativeQuery.setParameter("locale", locale);
        if(limit > 0){
            nativeQuery.setMaxResults(limit);
        }
        return nativeQuery.getResultList();
    }

    public List<LocaleTag> findByTagIdsWithDefaultTagName(List<Long> tagIds, String locale) {
        if (tagIds.isEmpty())
            return Collections.emptyList();

        // Every requested base tag comes back: the localized name when one exists for the locale,
        // otherwise the base tag's name through coalesce.
        StringBuilder sql = new StringBuilder("SELECT t.id, coalesce(lt.name, t.name) as name, locale ");
        sql.append(" FROM tag t ");
        sql.append(" LEFT JOIN locale_tag lt ON t.id = lt.id and lt.locale = :locale");
        sql.append(" WHERE t.id in (");

        sql.append(StringUtils.join(tagIds, ","));
        sql.append(")");

        return getEntityManager().createNativeQuery(sql.toString(), getPersitentClass())
                .setParameter("locale", locale).getResultList();
    }

    /**
     * Returns only tags that have a row for the locale, matching the Locale as its language tag;
     * unlike findByTagIdsWithDefaultTagName, it has no fallback.
     */
    public List<LocaleTag> findByTagIds(List<Long> tagIds, java.util.Locale locale) {
        if (tagIds.isEmpty())
            return Collections.emptyList();

        StringBuilder sql = new StringBuilder("SELECT * ");
        sql.append(" FROM locale_tag ");
        sql.append(" WHERE locale = :locale AND id in (");

        sql.append(StringUtils.join(tagIds, ","));
        sql.append(")");

        return getEntityManager().createNativeQuery(sql.toString(), getPersitentClass())
                .setParameter("locale", locale.toLanguageTag()).getResultList();
    }


    @Override
    public Class<LocaleTag> getPersitentClass() {
        return LocaleTag.class;
    }

    public boolean isTagLocalized(Long tagId, Locale locale) {
        StringBuilder sql = new StringBuilder("SELECT count(*) ");
        sql.append(" FROM locale_tag ");
        sql.append(" WHERE locale = :locale AND id = :tagId");

        // The native count comes back as a driver-specific numeric type, so it is read through
        // Number.
        long count = ((Number) getEntityManager().createNativeQuery(sql.toString())
                .setParameter("locale", locale.toLanguageTag())
                .setParameter("tagId", tagId)
                .getSingleResult()).longValue();

        return count > 0;
    }

    /**
     * Не возвращает теги ограниченные в данном филиале
     */
    public List<LocaleTag> getTagIdsByRsbranchId(Long branchId, String name, Locale locale) {
        StringBuilder sql = new StringBuilder("SELECT t.*");
        sql.append(" FROM locale_tag t");
        sql.append(" LEFT JOIN restricttag rt ON rt.tag_id = t.id AND rt.branch_id = :branchId");
        sql.append(" WHERE ");
        sql.append(" lower(t.name) ilike :name AND  rt is null AND t.locale =:locale");

        return getEntityManager().createNativeQuery(sql.toString(), getPersitentClass())
                .setParameter("branchId", branchId)
                .setParameter("name", "%" + name + "%")
                .setParameter("locale", locale.toLanguageTag())
                .getResultList();
    }

    /**
     * Exact name match ignoring case: the parameter is lowercased to match lower(t.name), and the
     * same branch restriction filter applies.
     */
    public List<LocaleTag> findTagIdsByNameAndBranchIdIgnoreCase(Long branchId, String name, Locale locale) {
        StringBuilder sql = new StringBuilder("SELECT t.*");
        sql.append(" FROM locale_tag t");
        sql.append(" LEFT JOIN restricttag rt ON rt.tag_id = t.id AND rt.branch_id = :branchId");
        sql.append(" WHERE ");
        sql.append(" lower(t.name) = :name AND  rt is null AND t.locale = :locale");

        return getEntityManager().createNativeQuery(sql.toString(), getPersitentClass())
                .setParameter("branchId", branchId)
                .setParameter("name", name.toLowerCase())
                .setParameter("locale", locale.toLanguageTag())
                .getResultList();
    }

    /**
     * The locale comes from the "locale" key of params; the query text is lowercased and gets a
     * trailing % unless it already has one, so it works as a prefix search.
     */
    public List<LocaleTag> getLocalizedTags(String query, Map<String,String> params) {
        query = query.toLowerCase();
        if(!query.endsWith("%")){
            query = query + "%";
        }

        StringBuilder sql = new StringBuilder("SELECT * ");
        sql.append(" FROM locale_tag");
        sql.append(" WHERE locale = :locale AND");
        sql.append(" lower(name) like :query");

        return getEntityManager().createNativeQuery(sql.toString(), getPersitentClass())
                .setParameter("locale", params.get("locale"))
                .setParameter("query", query)
                .getResultList();
    }
}
