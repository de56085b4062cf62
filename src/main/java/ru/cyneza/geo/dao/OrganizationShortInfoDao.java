/*
 * Data access for OrganizationShortInfo, found by abstract organization id: a collection of ids
 * gives a list, one id gives one record.
 */
package ru.cyneza.geo.dao;

import java.util.Collection;
import java.util.List;

import ru.cyneza.geo.models.OrganizationShortInfo;

public interface OrganizationShortInfoDao extends Dao<OrganizationShortInfo> {

    List<OrganizationShortInfo> findByAbstractOrganizations(Collection<Long> ids);

    OrganizationShortInfo findByAbstractOrganizations(Long id);
}
