/*
 * Declares the entry point for registering organization views per application name and for reading
 * their counts. A view can be recorded from an Organization or from its numeric id. The read
 * methods mirror AggregatedStatsService with single and batch forms, except that the period query
 * here is named getViewCountByPeriod.
 */
package ru.cyneza.geo.services.statistic;

import java.util.Date;
import java.util.List;
import java.util.Map;

import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.internal.statistic.StatisticPoint;

public interface OrganizationStatisticService {

	void addView(Organization organization, String appname);

	void addView(long id, String appname);

	long getViewCount(Organization organization);

	Map<Long, Long> getViewCount(List<Long> orgIds);

	long getViewCountFromDate(Organization organization, Date date);

	Map<Long, Long> getViewCountFromDate(List<Long> orgIds, Date date);

	long getViewCountForDate(Organization organization, Date date);

	Map<Long, Long> getViewCountForDate(List<Long> orgIds, Date date);

	long getTodayViewCount(Organization organization);

	Map<Long, Long> getTodayViewCount(List<Long> orgIds);

	long getViewCountByPeriod(Organization organization, Date start, Date stop);

	long getViewCountByMonth(Organization organization, Date date);

	List<StatisticPoint> getViewsHistory(Organization organization);

	List<StatisticPoint> getViewsHistory(Organization organization, Date start, Date stop);

}
