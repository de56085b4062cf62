/*
 * Declares persistence access for mail templates, adding a lookup of one template by branch,
 * template type and language.
 */
package ru.cyneza.geo.dao.lightstack;

import com.googlecode.daosupport.dao.Dao;

import ru.cyneza.geo.models.MailTemplate;
import ru.cyneza.geo.models.MailTemplateType;

public interface MailTemplateDao extends Dao<Long, MailTemplate> {
    MailTemplate findFirst(Long branchId, MailTemplateType templateType, String language);

}
