/*
 * Counts a view of an organization at most once per six-hour window per user session, then records
 * it twice: as a raw row tagged with the application name and as a weighted increment of the
 * aggregate count. addView works out which organization receives the view, then checks and
 * refreshes a per-session set of view records held by LocalSessionDispatcher. It writes both
 * records inside one DaoManager transaction and only after that marks the session. Every read
 * method forwards unchanged to AggregatedStatsService.
 */
package ru.cyneza.geo.services.statistic.impl;

import com.googlecode.daosupport.CollectionFactory;
import com.googlecode.daosupport.dao.DaoManager;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.cyneza.geo.models.AbstractOrganization;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.OrganizationStatistic;
import ru.cyneza.geo.models.internal.statistic.SessionStatisticRecord;
import ru.cyneza.geo.models.internal.statistic.StatisticPoint;
import ru.cyneza.geo.services.session.LocalSessionDispatcher;
import ru.cyneza.geo.services.statistic.AggregatedStatsService;
import ru.cyneza.geo.services.statistic.OrganizationStatisticService;
import ru.cyneza.geo.services.statistic.StatFactorsService;

public class OrganizationStatisticServiceImpl implements OrganizationStatisticService {

	private static final long TIME_UPDATE_STATS = 21600000L; // 1 раз в 6 часов

	/**
	 * Session attribute name under which the set of SessionStatisticRecord entries is stored.
	 */
	private static final String KEY = "OrganizationStatisticService_ORG_STAT";

    private DaoManager daoManager;
    private LocalSessionDispatcher localSessionDispatcher;
    private StatFactorsService statFactorsService;
	private AggregatedStatsService aggregatedStatsService;


    public OrganizationStatisticServiceImpl(DaoManager daoManager, LocalSessionDispatcher localSessionDispatcher,
                                            StatFactorsService statFactorsService, AggregatedStatsService aggregatedStatsService) {
        this.daoManager = daoManager;
        this.localSessionDispatcher = localSessionDispatcher;
        this.statFactorsService = statFactorsService;
		this.aggregatedStatsService = aggregatedStatsService;
    }

    @Override
    public void addView(Organization organization, String appname) {
        if (organization == null) {
            return;
        }

		// The view is credited to the organization whose id matches the abstract organization's
		// organizationId, which may not be the organization passed in. If none matches, nothing is
		// recorded.
		Organization org = getOrganizationForStats(organization.getAbstractOrganization());

		// если пользователь уже просмотривал  статистику, то увеличивать счётчик не нужно
		if (org != null && canAddView(org.getId())) {
            // Both writes share one transaction. The session is marked only after commit returns,
            // so an exception before that point leaves the view unmarked for the session and a
            // later call can count it again.
            daoManager.begin();

			incrementOpenCount(org, appname);
			incrementAggregatedCount(org);

            daoManager.commit();

			updateUserSessionAfterView(org);
		}
	}

	/**
	 * Scans the abstract organization's organizations for the one whose id equals
	 * getOrganizationId(). Returns null when that id is null or no organization matches.
	 */
	private Organization getOrganizationForStats(final AbstractOrganization abstractOrganization) {
		final Long organizationId = abstractOrganization.getOrganizationId();

		if (organizationId != null) {
			for (Organization organization : abstractOrganization.getOrganizations()) {
				if (organizationId.equals(organization.getId())) {
					return organization;
				}
			}
		}

		return null;
	}

	@Override
	public void addView(long id, String appname) {
		// If the lookup returns null, the overload below returns without recording anything.
		Organization organization = daoManager.getGenericDao().findById(Organization.class, id);
		addView(organization, appname);
	}

	@Override
	public long getViewCount(Organization organization) {
		return aggregatedStatsService.getViewCount(organization);
	}

	@Override
	public Map<Long, Long> getViewCount(List<Long> orgIds) {
		return aggregatedStatsService.getViewCount(orgIds);
	}

	@Override
	public long getViewCountFromDate(Organization organization, Date date) {
		return aggregatedStatsService.getViewCountFromDate(organization, date);
	}

	@Override
	public Map<Long, Long> getViewCountFromDate(List<Long> orgIds, Date date) {
		return aggregatedStatsService.getViewCountFromDate(orgIds, date);
	}

	@Override
	public long getViewCountForDate(Organization organization, Date date) {
		return aggregatedStatsService.getViewCountForDate(organization, date);
	}

	@Override
	public Map<Long, Long> getViewCountForDate(List<Long> orgIds, Date date) {
		return aggregatedStatsService.getViewCountForDate(orgIds, date);
	}

	@Override
	public long getTodayViewCount(Organization organization) {
		return aggregatedStatsService.getTodayViewCount(organization);
	}

	@Override
	public Map<Long, Long> getTodayViewCount(List<Long> orgIds) {
		return aggregatedStatsService.getTodayViewCount(orgIds);
	}

	@Override
	public List<StatisticPoint> getViewsHistory(Organization organization) {
		return aggregatedStatsService.getViewsHistory(organization);
	}

	@Override
	public List<StatisticPoint> getViewsHistory(Organization organization, Date start, Date stop) {
		return aggregatedStatsService.getViewsHistory(organization, start, stop);
	}

	@Override
	public long getViewCountByPeriod(Organization organization, Date start, Date stop) {
		return aggregatedStatsService.getViewCountForPeriod(organization, start, stop);
	}

	private void incrementOpenCount(Organization organization, String appname) {
		// Each counted view adds a new OrganizationStatistic row rather than updating a counter.
		OrganizationStatistic statistic = new OrganizationStatistic();
		statistic.setOrganization(organization);
		statistic.setAppname(appname);
		daoManager.getGenericDao().save(statistic);
	}

	private void incrementAggregatedCount(Organization organization) {
		// The weight is the organization's branch factor, or 1.0 by default, so one view can add a
		// fractional amount to the aggregate.
		float factor = statFactorsService.getCurrentStatsFactor(organization);
		aggregatedStatsService.addViews(organization, factor);
	}

    /**
     * Protected so a subclass can change the rule. The check it relies on also resets the time of
     * an expired record.
     */
    protected boolean canAddView(long id) {
        return !isUserViewedOrganization(id);
    }

	private void updateUserSessionAfterView(Organization organization) {
		getRatedSet().add(new SessionStatisticRecord(organization.getId(), System.currentTimeMillis()));
	}

	/**
	 * Creates the set on first use and stores it in the session, so later calls in the same
	 * session see the same set and any changes made to it.
	 */
	private Set<SessionStatisticRecord> getRatedSet() {
    	Set<SessionStatisticRecord> set = localSessionDispatcher.getAttribute(KEY, null);
	    if (set == null) {
		    set = CollectionFactory.newSet();
		    localSessionDispatcher.setAttribute(KEY, set);
	    }
	    return set;
	}

    /**
     * Finds the first record for the id, and a record no more than 21,600,000 ms old blocks the
     * view. For a record made at 10:00, a view at 15:00 comes 18,000,000 ms later and is blocked.
     * A view at 17:00 comes 25,200,000 ms later, so it is allowed and the record's time moves to
     * 17:00. A view exactly six hours later is still blocked, because the test is strictly
     * greater.
     */
    private boolean isUserViewedOrganization(long id) {
        boolean isVisitOrg = false;
        for(SessionStatisticRecord sessionStatisticRecord : getRatedSet()) {
            if (sessionStatisticRecord.getId().equals(id)) {
                isVisitOrg = true;
	            final long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis - sessionStatisticRecord.getTime() > TIME_UPDATE_STATS) {
                    isVisitOrg = false;
	                sessionStatisticRecord.setTime(currentTimeMillis);
                }
                break;
            }
        }
        return isVisitOrg;
    }

	@Override
	public long getViewCountByMonth(Organization organization, Date date) {
		return aggregatedStatsService.getViewCountByMonth(organization, date);
	}

}
