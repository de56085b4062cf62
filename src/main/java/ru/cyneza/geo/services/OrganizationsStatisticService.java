/*
 * Contract that counts organizations, personal pages, sites and telephones across a branch's
 * towns, each count as a long.
 */
package ru.cyneza.geo.services;

import ru.cyneza.geo.models.RSBranch;

/**
 * Counts of the catalogue in the towns of a branch.
 */
public interface OrganizationsStatisticService {

    long getOrganizationsCount(RSBranch branch);

    long getPersonalPagesCount(RSBranch branch);

    long getSitesCount(RSBranch branch);

    long getTelephonesCount(RSBranch branch);
}
