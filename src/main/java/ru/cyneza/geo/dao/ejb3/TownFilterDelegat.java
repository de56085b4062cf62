/*
 * Keeps an array of town ids and renders it as an HQL fragment meant for directly after WHERE,
 * ahead of the query's own conditions, since it ends in and.
 */
package ru.cyneza.geo.dao.ejb3;

/**
 * Holds the towns a DAO's results are limited to, and gives the matching HQL condition.
 */
public class TownFilterDelegat {

    private long[] filterByTowns;

    public void setFilterByTowns(long[] filterByTowns) {
        // Stores the caller's array itself, so later changes to that array change the filter.
        this.filterByTowns = filterByTowns;
    }

    public long[] getFilterByTowns() {
        return filterByTowns;
    }

    public boolean isFilterSet() {
        // Null and an empty array both mean no filter.
        return filterByTowns != null && filterByTowns.length > 0;
    }

    /**
     * "" without a filter, else a condition on the town property of the query's entity that ends
     * in "and ", e.g. " town.id in (3,7) and ". It names no alias, so it fits after the WHERE of
     * any query over a single entity with a town; HQL resolves such a path only when the FROM
     * clause holds that one entity.
     */
    public String addTownFilterToWhere() {
        if (!isFilterSet()) {
            return "";
        }
        StringBuilder ids = new StringBuilder();
        for (long id : filterByTowns) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(id);
        }
        return " town.id in (" + ids + ") and ";
    }
}
