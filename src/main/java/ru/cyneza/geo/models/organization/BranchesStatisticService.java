/*
 * Remote contract that returns the statistic of one branch, given its id.
 */
package ru.cyneza.geo.models.organization;

import ru.cyneza.geo.models.BranchStatistic;

/**
 * Hessian service of the update server, at paths.webservices_url + "BranchesStatisticService".
 */
public interface BranchesStatisticService {

    BranchStatistic getStatisticForBranch(Long branchId);
}
