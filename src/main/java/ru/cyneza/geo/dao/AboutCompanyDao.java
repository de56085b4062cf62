/*
 * Long-keyed daosupport DAO of company info, with a lookup by an abstract organization id.
 */
package ru.cyneza.geo.dao;

import com.googlecode.daosupport.dao.Dao;

import ru.cyneza.geo.models.widgets.aboutcompany.AboutCompanyInfo;

public interface AboutCompanyDao extends Dao<Long, AboutCompanyInfo> {

    AboutCompanyInfo findByAbstractOrganization(Long abstractOrganizationId);
}
