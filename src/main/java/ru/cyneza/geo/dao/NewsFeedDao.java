package ru.cyneza.geo.dao;

import java.util.Date;
import java.util.List;

import ru.cyneza.geo.models.Tag;
import ru.cyneza.geo.models.comments.OneComment;
import ru.cyneza.geo.models.widgets.news.NewsFeed;
import ru.cyneza.geo.models.widgets.news.NewsInformation;

/**
 * Интерфейс для интеракции с хранилищем новостных лент и новостей.
 * 
 */
public interface NewsFeedDao extends com.googlecode.daosupport.dao.Dao<Long, NewsFeed> {

    /**
     * Возвращает список блоков для <code>владельца</code>.
     *
     * @param ownerId владелец.
     * @return лмста блоков владельца.
     */
    List<NewsFeed> getNewsFeed(Long ownerId);

    /**
     * Возвращает блок по идентификатору.
     * @param newsFeedId идентификатор блока.
     *
     * @return блок
     */
    NewsFeed getNewsFeedById(Long newsFeedId);

    /**
     * Возвращает блок по заданному ключу и идентификатору владельца.
     * @param key ключ блока.
     * @param ownerId идентификатор владельца.
     *
     * @return блок
     */
    NewsFeed getFeedByKey(String key, long ownerId);

    /**
     * Удаляет теги у новости.
     * @param newsId идентификатор новости.
     */
    void removeTags(long newsId);

    /**
     * Возвращает новости для заданного блока, за исключением находящихся в статусе DELETE.
     * @param newsFeedId идентификатор блока.
     *
     * @return список новостей.
     */
    List<NewsInformation> getNewsByFeed(Long newsFeedId);

    /**
     * Возвращает новости для заданного владельца, за исключением находящихся в статусе DELETE.
     * @param key ключ блока.
     * @param organizationId идентификатор владельца.
     * @return список новостей.
     */
    List<NewsInformation> getNewsByFeedKey(String key, long organizationId);

    List<NewsInformation> getNewsByString(long newsId, String status);

    List<NewsInformation> getLatestNewsByTown(long townId);

    /**
     * count caps how many comments are returned.
     */
    List<OneComment> getLastComments(long organizationId, int count);

    boolean getOrganizationRegistration(long organizationId);

    void removeFeed(long feedId);

    NewsInformation getNewsInformationByIdAndAbstractOrganization(Long newsId, Long abstractOrganizationId);

    List<NewsInformation> getNewsByFeedNotArchive(Long feedId);

    List<NewsInformation> getLatestNewsByBranch(Long branchId, int count);

    NewsInformation getLastNewsForAbstractOrganization(Long abstractOrganizationId);

    /**
     * Looks a feed up by key among several owners; getFeedByKey does the same for a single owner.
     */
    NewsFeed getFeedByKeys(String key, List<Long> ownerIds);

    /**
     * The first argument is a town id, while getLatestNewsByBranch takes a branch id; newsId and
     * tags are passed alongside, and count caps the size of the result.
     */
    List<NewsInformation> getLatestConcurentNewsByBranch(Long townId, List<Tag> tags, long newsId, int count);

    /**
     * status is a plain String here, as in getNewsByString.
     */
    Long getCountNewsForAbstractOrganization(Long abstractOrganizationId, String status);

    void removeNewsInformation(long newsId);

    /**
     * Checks the listed organizations up to endDate; hasAdvPosition adds a feed key to the same
     * check.
     */
    boolean hasActiveAdvertisment(Date endDate, List<Long> organizationIds);

    /**
     * Counts the given feed's news after date; the feed is passed as an entity, not an id.
     */
    int counNewsAfterDate(Date date, NewsFeed feed);

    /**
     * Returns a Date rather than news; limit and date are the inputs it is derived from.
     */
    Date getDateLimitedNews(Long feedId, int limit, Date date);

    boolean hasAdvPosition(Date endDate, String key, List<Long> organizationIds);

    List<NewsInformation> findByDateAndAbstractOrganizationIds(List<Long> abstractOrganizationIds, Date dateFrom);
}
