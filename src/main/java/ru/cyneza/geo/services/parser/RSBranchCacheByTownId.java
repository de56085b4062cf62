/*
 * Looks up the branch of a town by the town's id.
 */
package ru.cyneza.geo.services.parser;

import ru.cyneza.geo.models.RSBranch;

/**
 * The branch a town belongs to.
 */
public interface RSBranchCacheByTownId {

    RSBranch findByTownId(Long townId);
}
