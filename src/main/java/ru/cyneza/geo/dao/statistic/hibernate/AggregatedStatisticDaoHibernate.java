/*
 * Answers the AggregatedStatisticDao queries with HQL against OrganizationAggregateStats and, for
 * monthly figures, with native SQL against the organizationaggregatestats_month table.
 * Single-organization totals use a sum aggregate and turn the null sum of an empty match into 0.
 * List variants write the ids into an IN clause, group by organization, and pass the rows through
 * orgViewsListToMap and checkNullValues so that every requested id gets an entry. History methods
 * load whole rows ordered by startedat and turn each one into a StatisticPoint.
 */
package ru.cyneza.geo.dao.statistic.hibernate;

import com.googlecode.daosupport.dao.hibernate.DaoHibernate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import ru.cyneza.geo.dao.statistic.AggregatedStatisticDao;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.OrganizationAggregateStats;
import ru.cyneza.geo.models.internal.statistic.StatisticPoint;
import ru.cyneza.util.DateUtils;

public class AggregatedStatisticDaoHibernate extends DaoHibernate<Long, OrganizationAggregateStats> implements AggregatedStatisticDao
{
    /**
     * Tells the DaoHibernate base which entity class this DAO handles.
     */
    public Class<OrganizationAggregateStats> getPersitentClass()
    {
        return OrganizationAggregateStats.class;
    }

    @Override
    public OrganizationAggregateStats getCurrentStatistic(Organization organization)
    {
        final Date today = DateUtils.today();
        // Matches rows whose startedat equals the value DateUtils.today() returns. firstOrNull
        // gives the first match, or null when there is none.
        return (OrganizationAggregateStats) firstOrNull(createReadQuery("from OrganizationAggregateStats where organization.id = :orgId and startedat = :startDate")
                .setParameter("orgId", organization.getId())
                .setParameter("startDate", today)
                .getResultList());
    }

    @Override
    public long getViewCount(Organization organization)
    {
        // SUM over zero rows yields null rather than 0, hence the null check below.
        Number views = (Number) createReadQuery("select sum(visitsCount) from OrganizationAggregateStats where organization.id = :orgId")
                .setParameter("orgId", organization.getId())
                .getSingleResult();
        if (views == null)
            return 0;
        return views.longValue();
    }

    @Override
    public long getViewCountFromDate(Organization organization, Date today)
    {
        // The lower bound is inclusive, so rows dated on the given date count; despite the
        // parameter name, any date may be passed.
        Number views = (Number) createReadQuery("select sum(visitsCount) from OrganizationAggregateStats where organization.id = :orgId and startedat >= :today")
                .setParameter("orgId", organization.getId())
                .setParameter("today", today)
                .getSingleResult();
        if (views == null)
            return 0;
        return views.longValue();
    }

    @Override
    public long getViewCountByPeriod(Organization organization, Date start, Date end)
    {
        // Both ends are inclusive, so a row dated exactly at end is counted.
        Number views = (Number) createReadQuery("select sum(visitsCount) from OrganizationAggregateStats where organization.id = :orgId and startedat >= :startDate and startedat <= :endDate ")
                .setParameter("orgId", organization.getId())
                .setParameter("startDate", start)
                .setParameter("endDate", end)
                .getSingleResult();
        if (views == null)
            return 0;
        return views.longValue();
    }

    @Override
    public Map<Long, Long> getViewCount(List<Long> orgIds)
    {
        // orgIds must not be null here, unlike the dated overload below. An empty list returns an
        // empty map without running a query.
        if (orgIds.isEmpty())
            return Collections.emptyMap();
        // The ids are written straight into the query text as a comma-separated list, e.g. [1, 2,
        // 3] becomes in (1,2,3).
        String ids = StringUtils.join(orgIds, ",");
        return orgViewsListToMap(orgIds, createReadQuery(String.format("select organization.id, sum(visitsCount) from OrganizationAggregateStats  where organization.id in (%s) group by organization.id", ids))
                .getResultList());
    }

    @Override
    public Map<Long, Long> getViewCount(List<Long> orgIds, Date date)
    {
        // Null and empty lists both return an empty map, and only rows with startedAt strictly
        // before date are summed.
        if (orgIds == null || orgIds.isEmpty())
            return Collections.emptyMap();
        String ids = StringUtils.join(orgIds, ",");
        return orgViewsListToMap(orgIds, createReadQuery(String.format("select organization.id, sum(visitsCount) from OrganizationAggregateStats where organization.id in (%s) and startedAt < :date group by organization.id", ids))
                .setParameter("date", date)
                .getResultList());
    }

    @Override
    public Map<Long, Long> getViewCountFromDate(List<Long> orgIds, Date today)
    {
        if (orgIds.isEmpty())
            return Collections.emptyMap();
        String ids = StringUtils.join(orgIds, ",");
        return orgViewsListToMap(orgIds, createReadQuery(String.format("select organization.id, sum(visitsCount) from OrganizationAggregateStats where organization.id in (%s) and startedat >= :today group by organization.id", ids))
                .setParameter("today", today)
                .getResultList());
    }

    @Override
    public long getViewCountByDate(Organization organization, Date date)
    {
        // Uses the same equality match on startedat as getCurrentStatistic, but sums every row
        // that shares the date.
        Number countResult = (Number) createReadQuery("select sum(visitsCount) from OrganizationAggregateStats where organization.id = :orgId and startedat = :targetDate")
                .setParameter("orgId", organization.getId())
                .setParameter("targetDate", date)
                .getSingleResult();

        if (countResult == null)
            return 0;
        return countResult.longValue();
    }

    @Override
    public Map<Long, Long> getViewCountByDate(List<Long> orgIds, Date date)
    {
        if (orgIds.isEmpty())
            return Collections.emptyMap();
        String ids = StringUtils.join(orgIds, ",");
        return orgViewsListToMap(orgIds, createReadQuery(String.format("select organization.id, sum(visitsCount) from OrganizationAggregateStats where organization.id in (%s) and startedat = :targetDate group by organization.id", ids))
                .setParameter("targetDate", date)
                .getResultList());
    }

    @Override
    public List<StatisticPoint> getViewsHistory(Organization organization, Date date)
    {
        // Binds the id of the organization's abstract organization rather than getId(). It keeps
        // rows strictly before date, oldest first.
        return aggregatedStatsToStatisticPoints(createReadQuery("from OrganizationAggregateStats where organization.id = :id and startedAt < :date order by startedat")
                .setParameter("id", organization.getAbstractOrganization().getOrganizationId())
                .setParameter("date", date)
                .getResultList());
    }

    @Override
    public List<StatisticPoint> getViewsHistory(Organization organization, Date start, Date end)
    {
        // Both bounds are inclusive, and the rows come back ordered by startedat, so the points
        // are in time order.
        return aggregatedStatsToStatisticPoints(createReadQuery("from OrganizationAggregateStats where organization.id = :id and startedat >= :start and startedat <= :end order by startedat")
                .setParameter("id", organization.getAbstractOrganization().getOrganizationId())
                .setParameter("start", start)
                .setParameter("end", end)
                .getResultList());
    }

    private List<StatisticPoint> aggregatedStatsToStatisticPoints(List<OrganizationAggregateStats> stats)
    {
        List<StatisticPoint> result = new ArrayList<>();
        for (OrganizationAggregateStats stat : stats)
        {
            // Math.round rounds the visit count to the nearest whole number, e.g. 4.5 becomes 5.
            result.add(new StatisticPoint(stat.getStartedAt(), Math.round(stat.getVisitsCount())));
        }
        return result;
    }

    /**
     * Each row is [organization id, summed views]. The sum is cast to Double and truncated by
     * longValue, so 7.9 becomes 7.
     */
    private Map<Long, Long> orgViewsListToMap(List<Long> orgIds, List<Object[]> orgViews)
    {
        Map<Long, Long> result = new HashMap<>();
        for (Object[] orgView : orgViews)
        {
            Long orgId = (Long) orgView[0];
            Double count = (Double) orgView[1];
            result.put(orgId, count.longValue());
        }
        return checkNullValues(orgIds, result);
    }

    /**
     * Rebuilds the map from the requested ids so that ids with no rows get 0, e.g. ids [1, 2, 3]
     * with rows (1, 10.0) and (3, 4.0) give {1=10, 2=0, 3=4}. Duplicate ids collapse into one key.
     */
    private Map<Long, Long> checkNullValues(List<Long> orgIds, Map<Long, Long> orgViews)
    {
        Map<Long, Long> result = new HashMap<>();
        for (Long id : orgIds)
        {
            Long visitCount = orgViews.get(id);
            if (visitCount == null)
                visitCount = 0L;
            result.put(id, visitCount);
        }
        return result;
    }

    @Override
    public long getViewCountByMonth(Organization organization, Date date)
    {
        // date_trunc('month', ...) moves the date to the first day of its month, so any day of a
        // month selects that month's row. The first row's visitscount is returned, or 0 when no
        // row exists.
        final Number countResult = (Number) firstOrNull(getEntityManager().createNativeQuery(
                "select visitscount from organizationaggregatestats_month where organization_id = :organizationId and startdate = date_trunc('month', cast(:date as date))")
                .setParameter("organizationId", organization.getId())
                .setParameter("date", date)
                .getResultList());
        if (countResult == null)
            return 0;
        return countResult.longValue();
    }


    @Override
    public long getViewCountWithoutToday(Organization organization) {
        long result = 0;
        // A null organization, or one without an id, returns 0 without querying.
        if (organization != null && organization.getId() != null) {
            // Adds the sum of all monthly rows for the organization to the sum of daily rows from
            // the start of the current month up to, but not including, the start of today, both
            // taken from the database clock via now(). coalesce turns empty sums into 0, e.g.
            // monthly rows totalling 500 plus daily rows this month before today totalling 40 give
            // 540.
            final Number queryResult = (Number) firstOrNull(getEntityManager().createNativeQuery("select coalesce(sum(visitscount), 0) + " +
                    "(select coalesce(sum(visitscount), 0) from organizationaggregatestats where organization_id = :organizationId and " +
                    "startedat >= date_trunc('month',  now()) and startedat < date_trunc('day',  now())) from organizationaggregatestats_month " +
                    "where organization_id = :organizationId")
                    .setParameter("organizationId", organization.getId())
                    .getResultList());

            if (queryResult != null) {
                result = queryResult.longValue();
            }
        }

        return result;
    }
}
