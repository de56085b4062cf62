/*
 * Data access for OrganizationTag, adding a lookup of all tag links of one Organization.
 */
package ru.cyneza.geo.dao;

import java.util.List;

import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.OrganizationTag;

public interface OrganizationTagDao extends Dao<OrganizationTag> {

    List<OrganizationTag> findByOrganization(Organization organization);
}
