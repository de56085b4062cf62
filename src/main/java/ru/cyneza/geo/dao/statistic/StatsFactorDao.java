/*
 * Declares a lookup of the current stats factor of a branch, beyond the basic Dao.
 */
package ru.cyneza.geo.dao.statistic;

import com.googlecode.daosupport.dao.Dao;

import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.RSBranchStatsFactor;

public interface StatsFactorDao extends Dao<Long, RSBranchStatsFactor> {

    RSBranchStatsFactor getCurrentStatsFactor(RSBranch rsBranch);
}
