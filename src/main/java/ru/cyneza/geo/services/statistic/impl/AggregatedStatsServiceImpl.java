/*
 * Records weighted organization views in a running aggregate row and answers count and history
 * queries through AggregatedStatisticDao. Each method fetches the DAO from the shared DaoManager
 * on every call, so the class holds no state besides that manager. addViews either creates the
 * current aggregate row or adds the weight to it, then saves it. The read methods mostly forward
 * their arguments, and two of them first compute the start of the current day to use as the
 * cut-off date.
 */
package ru.cyneza.geo.services.statistic.impl;

import com.googlecode.daosupport.dao.DaoManager;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import ru.cyneza.geo.dao.statistic.AggregatedStatisticDao;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.OrganizationAggregateStats;
import ru.cyneza.geo.models.internal.statistic.StatisticPoint;
import ru.cyneza.geo.services.statistic.AggregatedStatsService;
import ru.cyneza.util.DateUtils;

public class AggregatedStatsServiceImpl implements AggregatedStatsService {

    private DaoManager daoManager;

    public AggregatedStatsServiceImpl(DaoManager daoManager) {
        this.daoManager = daoManager;
    }

    /**
     * Loads the organization's current aggregate row. If there is none, a new row starts today
     * with the weight as its first count; otherwise the weight is added, so 12.5 plus a factor of
     * 1.5 gives 14.0. addView in OrganizationStatisticServiceImpl calls this between
     * daoManager.begin() and commit().
     */
    @Override
    public void addViews(Organization organization, float statsFactor) {
        OrganizationAggregateStats organizationAggregateStats =
                daoManager.getDao(AggregatedStatisticDao.class).getCurrentStatistic(organization);

        if (organizationAggregateStats == null) {
            organizationAggregateStats = new OrganizationAggregateStats();
            organizationAggregateStats.setOrganization(organization);
            organizationAggregateStats.setVisitsCount(statsFactor);
            organizationAggregateStats.setStartedAt(DateUtils.today());
        } else {
            organizationAggregateStats.setVisitsCount(organizationAggregateStats.getVisitsCount() + statsFactor);
        }

        daoManager.getGenericDao().save(organizationAggregateStats);
    }

    /**
     * A null organization yields 0 without touching the DAO. Otherwise the call goes to the DAO's
     * getViewCountWithoutToday, whereas the batch overload passes today's midnight instead.
     */
    @Override
    public long getViewCount(Organization organization) {
        if (organization != null) {
            return daoManager.getDao(AggregatedStatisticDao.class).getViewCountWithoutToday(organization);
        }
        return 0;
    }

    @Override
    public Map<Long, Long> getViewCount(List<Long> orgIds) {
        // Truncates the current time to midnight in the default time zone, so 14:35:20.500 becomes
        // 00:00:00.000 of the same day, and passes it to the DAO along with the ids.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);

        return daoManager.getDao(AggregatedStatisticDao.class)
                .getViewCount(orgIds, calendar.getTime());
    }

    @Override
    public long getTodayViewCount(Organization organization) {
        return getViewCountFromDate(organization, DateUtils.today());
    }

    @Override
    public Map<Long, Long> getTodayViewCount(List<Long> orgIds) {
        return getViewCountFromDate(orgIds, DateUtils.today());
    }

    /**
     * The organization is passed to the DAO unchecked, so handling of null is left to the DAO.
     */
    @Override
    public long getViewCountFromDate(Organization organization, Date date) {
        return daoManager.getDao(AggregatedStatisticDao.class).getViewCountFromDate(organization, date);
    }

    @Override
    public Map<Long, Long> getViewCountFromDate(List<Long> orgIds, Date date) {
        return daoManager.getDao(AggregatedStatisticDao.class).getViewCountFromDate(orgIds, date);
    }

    @Override
    public long getViewCountForDate(Organization organization, Date date) {
        return daoManager.getDao(AggregatedStatisticDao.class).getViewCountByDate(organization, date);
    }

    @Override
    public Map<Long, Long> getViewCountForDate(List<Long> orgIds, Date date) {
        return daoManager.getDao(AggregatedStatisticDao.class).getViewCountByDate(orgIds, date);
    }

    @Override
    public long getViewCountForPeriod(Organization organization, Date start, Date stop) {
        return daoManager.getDao(AggregatedStatisticDao.class).getViewCountByPeriod(organization, start, stop);
    }

    @Override
    public List<StatisticPoint> getViewsHistory(Organization organization) {
        // Uses the same midnight truncation as the batch getViewCount, so the DAO receives today's
        // 00:00:00.000 as the only date bound.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        return daoManager.getDao(AggregatedStatisticDao.class).getViewsHistory(organization, calendar.getTime());
    }

    @Override
    public List<StatisticPoint> getViewsHistory(Organization organization, Date start, Date stop) {
        return daoManager.getDao(AggregatedStatisticDao.class).getViewsHistory(organization, start, stop);
    }

    @Override
    public long getViewCountByMonth(Organization organization, Date date) {
        return daoManager.getDao(AggregatedStatisticDao.class).getViewCountByMonth(organization, date);
    }

}
