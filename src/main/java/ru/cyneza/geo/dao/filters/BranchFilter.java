package ru.cyneza.geo.dao.filters;

import java.util.List;

/**
 * A DAO whose results can be limited to one branch and its towns.
 */
public interface BranchFilter {

    /**
     * Null removes the branch restriction.
     */
    void setBranchFilter(Long branchId);

    /**
     * Null removes the town restriction.
     */
    void setTownsFilter(List<Long> towns);
}
