/*
 * Daosupport DAO of URL aliases. It finds root organizations of a branch that have no alias for an
 * app, and organizations changed after a date in a branch. Two bulk operations return an Integer
 * each.
 */
package ru.cyneza.geo.dao;

import com.googlecode.daosupport.dao.Dao;

import java.util.Date;
import java.util.List;

import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.UrlAliases;

public interface AliasDao extends Dao<Long, UrlAliases> {

    List<Organization> findRootOrganizationInRSBranchNoAlias(Long branchId, UrlAliases.AppName appName);
    List<Organization> findChangedOrganizationAfterDateInBranch(Date afterDate, Long branchId);
    Integer deleteUnusedAliases();
    Integer aliasesToRootOrganization();
}
