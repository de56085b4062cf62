/*
 * Checks whether a company may add news to a feed, and reports as text how long it must wait
 * before it may.
 */
package ru.cyneza.geo.services.portal;

import ru.cyneza.geo.models.AbstractOrganization;
import ru.cyneza.geo.models.widgets.news.NewsFeed;

/**
 * Limits on how many news a company may post.
 */
public interface NewsInformationLimitService {

    boolean checkAddNews(AbstractOrganization abstractOrganization, NewsFeed newsFeed);

    /** The time left until the next news may be posted, or null. */
    String getRemainTimes(NewsFeed newsFeed);
}
