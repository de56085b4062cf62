/*
 * Declares the contract for recording and reading aggregated organization view counts. Each count
 * query has a single-organization form that returns a long and a batch form that takes
 * organization ids and returns a map from id to count. addViews takes a float weight rather than a
 * whole number, and the history queries return lists of StatisticPoint.
 */
package ru.cyneza.geo.services.statistic;

import java.util.Date;
import java.util.List;
import java.util.Map;

import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.internal.statistic.StatisticPoint;

public interface AggregatedStatsService {

	void addViews(Organization organization, float statsFactor);

	long getViewCount(Organization organization);

	Map<Long, Long> getViewCount(List<Long> orgIds);

	long getTodayViewCount(Organization organization);

	Map<Long, Long> getTodayViewCount(List<Long> orgIds);

	long getViewCountFromDate(Organization organization, Date date);

	Map<Long, Long> getViewCountFromDate(List<Long> orgIds, Date date);

	long getViewCountForDate(Organization organization, Date date);

	Map<Long, Long> getViewCountForDate(List<Long> orgIds, Date date);

	long getViewCountForPeriod(Organization organization, Date start, Date stop);

	long getViewCountByMonth(Organization organization, Date date);

	List<StatisticPoint> getViewsHistory(Organization organization);

	List<StatisticPoint> getViewsHistory(Organization organization, Date start, Date stop);

}
