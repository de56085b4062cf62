/*
 * Data access for Organization entities, adding an organization count over a list of town ids and
 * alias lookup for one organization id or a list of them.
 */
package ru.cyneza.geo.dao;

import java.util.List;

import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.OrganizationAlias;

public interface OrganizationDao extends Dao<Organization> {

    /**
     * Number of the organizations, not archived, in the towns.
     */
    long getOrganizationCount(List<Long> towns);

    OrganizationAlias getOrganizationAlias(Long organizationId);

    List<OrganizationAlias> getOrganizationsAliases(List<Long> organizationsIds);
}
