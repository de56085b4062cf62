/*
 * Looks up an organization's page template, either by organization entity or by its id, and lists
 * the skinning templates that organization may use. Template lookups return whatever firstOrNull
 * picks from the matching rows, so a missing template comes back as null instead of an exception.
 */
package ru.cyneza.geo.dao.hibernate;

import com.googlecode.daosupport.dao.hibernate.DaoHibernate;

import java.util.List;

import ru.cyneza.geo.dao.PageTemplatesDao;
import ru.cyneza.geo.models.AbstractOrganization;
import ru.cyneza.geo.models.OrgPageTemplate;
import ru.cyneza.geo.models.SkinningTemplates;

public class PageTemplatesDaoHibernate extends DaoHibernate<Long, OrgPageTemplate> implements PageTemplatesDao {

    public Class<OrgPageTemplate> getPersitentClass() {
        return OrgPageTemplate.class;
    }

    @Override
    public OrgPageTemplate getPageTemplate(AbstractOrganization abstractOrganization) {
        return (OrgPageTemplate) firstOrNull(getEntityManager()
                .createQuery("from OrgPageTemplate where abstractOrganization = :abstractOrganization", OrgPageTemplate.class)
                .setParameter("abstractOrganization", abstractOrganization)
                .getResultList());
    }

    @Override
    public List<SkinningTemplates> getAvailableSkinningTemplates(Long organizationId) {
        // Templates with no organization are shared by everyone; the OR adds the organization's
        // own ones. With a null organizationId the equality never holds in SQL, so only shared
        // templates are returned.
        return getEntityManager()
                .createQuery("from SkinningTemplates where organizationId is null \tor organizationId =:organizationId")
                .setParameter("organizationId", organizationId)
                .getResultList();
    }

    @Override
    public OrgPageTemplate getPageTemplate(Long abstractOrganizationId) {
        // Same lookup as the entity overload, but filtered through the organization's id property.
        return (OrgPageTemplate) firstOrNull(getEntityManager()
                .createQuery("from OrgPageTemplate where abstractOrganization.id = :abstractOrganizationId", OrgPageTemplate.class)
                .setParameter("abstractOrganizationId", abstractOrganizationId)
                .getResultList());
    }
}
