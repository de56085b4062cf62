/*
 * Paged access to OrganizationDemands through the two-parameter daosupport Dao keyed by Long:
 * ranges taken by start and count, optionally within one RSBranch, and counts to match.
 */
package ru.cyneza.geo.dao;

import com.googlecode.daosupport.dao.Dao;

import java.util.List;

import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.web.demands.OrganizationDemands;

public interface OrganizationDemandsDao extends Dao<Long, OrganizationDemands> {

    List<OrganizationDemands> findRange(int start, int count);
    List<OrganizationDemands> findRangeOnBranch(int start, int count, RSBranch branch);
    int getCountForProcess();
    int getCountForProcess(RSBranch branch);
    int getCount(RSBranch branch);
}
