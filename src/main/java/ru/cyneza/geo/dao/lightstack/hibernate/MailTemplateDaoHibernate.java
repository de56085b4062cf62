/*
 * Hibernate-backed DAO that picks the best-matching mail template for a branch, template type and
 * language with a native SQL query.
 */
package ru.cyneza.geo.dao.lightstack.hibernate;

import com.googlecode.daosupport.dao.hibernate.DaoHibernate;

import ru.cyneza.geo.dao.lightstack.MailTemplateDao;
import ru.cyneza.geo.models.MailTemplate;
import ru.cyneza.geo.models.MailTemplateType;

public class MailTemplateDaoHibernate extends DaoHibernate<Long, MailTemplate> implements MailTemplateDao {

    @Override
    public MailTemplate findFirst(Long branchId, MailTemplateType templateType, String language) {
        // A row qualifies when it has the given type, its branch is null or equals branchId, and
        // its language is null or matches case-insensitively. ORDER BY language, branch_id with
        // LIMIT 1 picks the winning row, and where nulls sort is left to the database.
        String sql = "SELECT id, body, subject, branch_id, templatetype, language " +
                " FROM MailTemplate " +
                " WHERE templateType = :templateType AND " +
                " (branch_id IS NULL OR branch_id = :branchId) and " +
                " (language IS NULL OR lower(language) = :language) " +
                " ORDER BY language, branch_id " +
                " LIMIT 1 ";

        // templateType is bound by its toString form and language is lowercased here, so a null
        // language throws NullPointerException before the query runs.
        return   firstOrNull(getEntityManager().createNativeQuery(sql, MailTemplate.class)
                .setParameter("templateType", templateType.toString())
                .setParameter("branchId", branchId)
                .setParameter("language", language.toLowerCase())
                .getResultList());
    }

    public Class<MailTemplate> getPersitentClass() {
        return MailTemplate.class;
    }
}
