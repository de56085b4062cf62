/*
 * Links between manager users and organizations, kept as ManagerToOrganization requests. It finds
 * an organization's link or manager, a branch's waiting requests, one manager's request for one
 * organization, a manager's organizations, and a branch's links, either all or those ended by a
 * date.
 */
package ru.cyneza.geo.dao;

import java.util.Date;
import java.util.List;

import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.User;
import ru.cyneza.geo.models.advertisment.ManagerToOrganization;

public interface ManagerToOrganizationDao extends Dao<ManagerToOrganization> {

    ManagerToOrganization getManagerForOrganizationAssociation(Long organizationId);
    User getManagerForOrganization(Long organizationId);
    List<ManagerToOrganization> getWaitingRequests(Long branchId);
    List<ManagerToOrganization> getAllForOrganization(Long organizationId);
    List<Organization> findOrganizationForManager(Long managerId);
    ManagerToOrganization getRequest(Long organizationId, Long managerId);
    List<ManagerToOrganization> findEnded(Date date, RSBranch branch);
    List<ManagerToOrganization> findForBranch(RSBranch branch);
}
