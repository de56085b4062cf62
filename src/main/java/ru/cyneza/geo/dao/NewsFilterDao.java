/*
 * Declares NewsFilter storage on the Long-keyed generic Dao. Most of its queries pair a filter id
 * with a list of organization ids.
 */
package ru.cyneza.geo.dao;

import java.util.List;
import java.util.Map;

import ru.cyneza.geo.models.NewsFilter;
import ru.cyneza.geo.models.OrganizationNews;
import ru.cyneza.geo.models.widgets.news.NewsInformation;

public interface NewsFilterDao extends com.googlecode.daosupport.dao.Dao<Long, NewsFilter> {

    /**
     * Results are paged by limit and offset, and countNewsInformation takes the same filter and
     * organization arguments without paging.
     */
    List<NewsInformation> findNewsInformation(Long filterId, List<Long> organizationIds, int limit, int offset);

    /**
     * Returns a map keyed by Long instead of a list.
     */
    Map<Long, OrganizationNews> findOrganizationNewsByFilterAndOrganizations(Long filterId, List<Long> organizationIds);

    List<NewsFilter> findFilterByOrganization(List<Long> organizationIds);

    int countNewsInformation(Long filterId, List<Long> organizationIds);

    Map<Long, String> findLastNewsToFilterNameByOrganizationId(long organizationId);
}
