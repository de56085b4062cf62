/*
 * A serializable value object of four counts, set only by the constructor, so it stays unchanged
 * after it is built.
 */
package ru.cyneza.geo.models;

import java.io.Serializable;

/**
 * What the catalogue holds in the towns of one branch, as the update server's
 * BranchesStatisticService counts it for the portal's main page.
 */
public class BranchStatistic implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized copies readable while the class stays compatible,
     * so change it when the fields change incompatibly.
     */
    private static final long serialVersionUID = 1L;

    private long organizationsCount;
    private long personalPagesCount;
    private long sitesCount;
    private long telephonesCount;

    public BranchStatistic(long organizationsCount, long personalPagesCount, long sitesCount, long telephonesCount) {
        this.organizationsCount = organizationsCount;
        this.personalPagesCount = personalPagesCount;
        this.sitesCount = sitesCount;
        this.telephonesCount = telephonesCount;
    }

    public long getOrganizationsCount() {
        return organizationsCount;
    }

    public long getPersonalPagesCount() {
        return personalPagesCount;
    }

    public long getSitesCount() {
        return sitesCount;
    }

    public long getTelephonesCount() {
        return telephonesCount;
    }
}
