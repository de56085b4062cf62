/*
 * Decides whether another news item may be added to a feed, and reports how long until the limit
 * frees up. Both use settings read from the configuration service on every call. A feed holding at
 * most the first-news limit of items always passes. So does any request where the organizations
 * under the abstract organization have an active advertisement. Otherwise the feed's news count
 * within the configured interval must stay below the news limit.
 */
package ru.cyneza.geo.services.portal.impl;

import com.googlecode.daosupport.dao.DaoManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.cyneza.geo.dao.NewsFeedDao;
import ru.cyneza.geo.models.AbstractOrganization;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.widgets.news.NewsFeed;
import ru.cyneza.geo.services.ConfigurationKeyValueService;
import ru.cyneza.geo.services.portal.NewsInformationLimitService;
import ru.cyneza.util.DateUtils;

public class NewsInformationLimitServiceImpl implements NewsInformationLimitService {

    private static final Logger LOGGER = LoggerFactory.getLogger(NewsInformationLimitServiceImpl.class);

    private static final String CABINET_FIRSTNEWSLIMIT = "cabinet.first_news_limit";
    private static final String CABINET_INTERVAL_NEW_NEWS = "cabinet.interval_new_news";
    private static final String CABINET_NEWSLIMIT = "cabinet.news_limit";

    @Inject
    private DaoManager daoManager;

    @Inject
    private ConfigurationKeyValueService configurationService;

    @Override
    public boolean checkAddNews(AbstractOrganization abstractOrganization, NewsFeed newsFeed) {
        // Gathers the ids of every organization under the abstract organization, because the
        // advertisement check takes a list of ids.
        List<Long> organizationsId = new ArrayList<>();
        for (Organization org:abstractOrganization.getOrganizations()
                ) {
            organizationsId.add(org.getId());
        }
        NewsFeedDao newsFeedDao = daoManager.getDao(NewsFeedDao.class);

        int firstnewslimit = Integer.parseInt(configurationService.getValue(CABINET_FIRSTNEWSLIMIT));

        // Example: with first_news_limit 5, a feed holding 5 items passes here, and a feed with 6
        // goes on to the advertisement and rate checks.
        if ((newsFeed.getNewsInformation() == null || newsFeed.getNewsInformation().size() <= firstnewslimit)
            ){
                return true;
            }
        else{
                boolean hasActiveAdvertisment = newsFeedDao.hasActiveAdvertisment(new Date(), organizationsId);
                if (!hasActiveAdvertisment){
                    try {
                        int newslimit = Integer.parseInt(configurationService.getValue(CABINET_NEWSLIMIT));
                        // The interval is in milliseconds because it is subtracted from
                        // Date.getTime. For example, 86400000 puts beginDate one day before now.
                        long newsinterval = Long.parseLong(configurationService.getValue(CABINET_INTERVAL_NEW_NEWS));
                        Date endDate = new Date();
                        Date beginDate =  new Date(endDate.getTime() - newsinterval);
                        if (newsFeedDao.counNewsAfterDate(beginDate,newsFeed) < newslimit){
                            return true;
                        }
                        return false;
                    } catch (NumberFormatException e) {
                        LOGGER.error(e.getMessage());
                        throw new RuntimeException(e);
                    }
                }
                return true;
            }
    }

    @Override
    public String getRemainTimes(NewsFeed newsFeed) {
        int newslimit = Integer.parseInt(configurationService.getValue(CABINET_NEWSLIMIT));
        long newsinterval = Long.parseLong(configurationService.getValue(CABINET_INTERVAL_NEW_NEWS));

        long currentTimeMillis = System.currentTimeMillis();
        Date startdate = new Date(currentTimeMillis - newsinterval);

        // The DAO receives the feed id, the limit and the window start, and returns a date or
        // null. The remaining time is that date minus the window start, formatted in rounded
        // minutes.
        Date newsDate = daoManager.getDao(NewsFeedDao.class).getDateLimitedNews(newsFeed.getId(), newslimit, startdate);

        if (newsDate != null)
            return DateUtils.longToStrTimeLeftRoundMinutes(newsDate.getTime() - startdate.getTime());
        return null;
    }
}
