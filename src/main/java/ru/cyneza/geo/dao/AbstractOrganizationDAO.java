/*
 * Searches over abstract organizations on the daosupport Dao with Long keys. The first search
 * returns root Organizations by a name match. The others take query text and a branch id, matching
 * by name, address, phone, or email and web.
 */
package ru.cyneza.geo.dao;

import com.googlecode.daosupport.dao.Dao;

import java.util.List;

import ru.cyneza.geo.models.AbstractOrganization;
import ru.cyneza.geo.models.Organization;

public interface AbstractOrganizationDAO extends Dao<Long, AbstractOrganization> {

    List<Organization> findRootOrganizationsByLikeName(String query);
    List<AbstractOrganization> findByQueryAndRSBranch(String query, Long branchId);
    List<AbstractOrganization> findByOrganizationAddressQuery(String query, Long branchId);
    List<AbstractOrganization> findByPhone(String query, Long branchId);
    List<AbstractOrganization> findByEmailOrWeb(String query, Long branchId);
}
