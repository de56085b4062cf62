/*
 * A basic DAO for OrganizationStatistic entities that adds nothing to Dao.
 */
package ru.cyneza.geo.dao.statistic;

import com.googlecode.daosupport.dao.Dao;

import ru.cyneza.geo.models.OrganizationStatistic;

public interface OrganizationStatisticDao extends Dao<Long, OrganizationStatistic> {
}
