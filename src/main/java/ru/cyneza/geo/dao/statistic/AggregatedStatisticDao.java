/*
 * Declares the read operations for per-organization view statistics stored as
 * OrganizationAggregateStats rows. It covers the row for the current day, view totals for one
 * organization or for a list of ids over different date ranges, and view history as StatisticPoint
 * lists. Single-organization counts return a long, while list variants return maps keyed by
 * organization id.
 */
package ru.cyneza.geo.dao.statistic;

import com.googlecode.daosupport.dao.Dao;

import java.util.Date;
import java.util.List;
import java.util.Map;

import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.OrganizationAggregateStats;
import ru.cyneza.geo.models.internal.statistic.StatisticPoint;

public interface AggregatedStatisticDao extends Dao<Long, OrganizationAggregateStats>
{
    OrganizationAggregateStats getCurrentStatistic(Organization organization);

    long getViewCount(Organization organization);

    long getViewCountWithoutToday(Organization organization);

    Map<Long, Long> getViewCount(List<Long> orgIds);

    long getViewCountFromDate(Organization organization, Date begin);

    Map<Long, Long> getViewCountFromDate(List<Long> orgIds, Date begin);

    long getViewCountByDate(Organization organization, Date targetDate);

    long getViewCountByMonth(Organization organization, Date date);

    Map<Long, Long> getViewCountByDate(List<Long> orgIds, Date targetDate);

    long getViewCountByPeriod(Organization organization, Date beginDate, Date endDate);

    List<StatisticPoint> getViewsHistory(Organization organization, Date begin);

    List<StatisticPoint> getViewsHistory(Organization organization, Date begin, Date end);

    /**
     * The Hibernate implementation sums only rows dated strictly before dateBefore, and returns an
     * empty map for a null or empty list.
     */
    Map<Long, Long> getViewCount(List<Long> orgIds, Date dateBefore);
}
