/*
 * Data access for OrganizationBusinessInformation, adding lookup by organization id and creation
 * of a default record for one.
 */
package ru.cyneza.geo.dao;

import ru.cyneza.geo.models.OrganizationBusinessInformation;

public interface OrganizationBusinessInformationDao extends Dao<OrganizationBusinessInformation> {

    OrganizationBusinessInformation getForOrganization(Long organizationId);
    OrganizationBusinessInformation createDefault(Long organizationId);
}
