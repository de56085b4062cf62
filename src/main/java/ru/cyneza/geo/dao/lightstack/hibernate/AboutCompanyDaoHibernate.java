/*
 * Hibernate-backed DAO for about-company info that fetches the info attached to one abstract
 * organization, looked up by that organization's id.
 */
package ru.cyneza.geo.dao.lightstack.hibernate;

import com.googlecode.daosupport.dao.hibernate.DaoHibernate;

import ru.cyneza.geo.dao.AboutCompanyDao;
import ru.cyneza.geo.models.widgets.aboutcompany.AboutCompanyInfo;

public class AboutCompanyDaoHibernate extends DaoHibernate<Long, AboutCompanyInfo> implements AboutCompanyDao {

    public Class<AboutCompanyInfo> getPersitentClass() {
        return AboutCompanyInfo.class;
    }

    @Override
    public AboutCompanyInfo findByAbstractOrganization(Long abstractOrganizationId) {
        // Runs a JPQL query through the entity manager with a named id parameter, and the
        // inherited firstOrNullCheck reduces the result list to a single entry.
        return firstOrNullCheck(getEntityManager().createQuery("from AboutCompanyInfo where abstractOrganization.id=:id")
                .setParameter("id", abstractOrganizationId)
                .getResultList());
    }

}
