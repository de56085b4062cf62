/*
 * Reads news feeds and their news items through the entity manager inherited from DaoHibernate,
 * and deletes them. It uses JPQL over mapped entities, and native SQL where a query needs limit, a
 * computed sort order or raw join tables such as tag_organization. Lookups are scoped by feed,
 * organization, abstract organization, branch or town, and several methods return null for a null
 * id without querying. Single-feed lookups pass their result list to firstOrNullCheck. The two
 * remove methods issue bulk deletes with dependent rows first. Two methods also check whether a
 * list of organizations has advertising orders in force on a date.
 */
package ru.cyneza.geo.dao.lightstack.hibernate;

import com.googlecode.daosupport.dao.hibernate.DaoHibernate;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import ru.cyneza.geo.dao.NewsFeedDao;
import ru.cyneza.geo.models.Tag;
import ru.cyneza.geo.models.comments.OneComment;
import ru.cyneza.geo.models.widgets.news.NewsFeed;
import ru.cyneza.geo.models.widgets.news.NewsInformation;

public class NewsFeedDaoHibernate extends DaoHibernate<Long, NewsFeed> implements NewsFeedDao {

    /**
     * Names NewsFeed as the persistent type, matching the NewsFeed type argument given to
     * DaoHibernate.
     */
    public Class<NewsFeed> getPersitentClass() {
        return NewsFeed.class;
    }

    /**
     * The join goes through the abstract organization, so one organization id returns the feeds of
     * every organization sharing its abstract organization, sorted by feed name.
     */
    @Override
    public List<NewsFeed> getNewsFeed(Long orgId) {
        // A null id yields null rather than an empty list, so callers must check before iterating.
        if (orgId == null) {
            return null;
        }
        return getEntityManager().createQuery("select nf from NewsFeed nf, Organization o  where "
                                                      + " o.id = :orgId and "
                                                      + " nf.organization.abstractOrganization.id = o.abstractOrganization.id "
                                                      + " order by nf.name").setParameter("orgId", orgId).getResultList();
    }

    /**
     * Binds feedId to positional parameter 1 and returns all of the feed's items, newest first,
     * archived ones included.
     */
    @Override
    public List<NewsInformation> getNewsByFeed(Long feedId) {
        if (feedId == null) {
            return null;
        }
        return getEntityManager().createQuery("from NewsInformation where newsFeed.id=? order by createdAt desc").setParameter(1, feedId)
                                 .getResultList();
    }

    /**
     * Same as getNewsByFeed but drops items whose archive flag is true.
     */
    @Override
    public List<NewsInformation> getNewsByFeedNotArchive(Long feedId) {
        if (feedId == null) {
            return null;
        }
        return getEntityManager().createQuery("from NewsInformation where newsFeed.id=? and archive = false order by createdAt desc")
                                 .setParameter(1, feedId).getResultList();
    }

    /**
     * The feed is matched by name within one organization, and the items are sorted by title
     * rather than by date.
     */
    @Override
    public List<NewsInformation> getNewsByFeedKey(String feed, long organizationId) {
        return getEntityManager().createQuery("from NewsInformation where newsFeed.name=? and newsFeed.organization.id=? order by title")
                                 .setParameter(1, feed).setParameter(2, organizationId).getResultList();
    }

    /**
     * Reaches the town through the feed's organization and its building, and caps the result at
     * getResultLimit() rows, newest first.
     */
    @Override
    public List<NewsInformation> getLatestNewsByTown(long townId) {
        return getEntityManager().createQuery(
                "from NewsInformation where newsFeed.organization.building.town.id = :town order by createdAt DESC").setMaxResults(
                getResultLimit()).setParameter("town", townId).getResultList();
    }

    /**
     * Case-insensitive substring match on the text: keysStr "Sale" becomes the pattern "%sale%",
     * compared against lower(text). A null keysStr throws NullPointerException from toLowerCase
     * before any query runs.
     */
    @Override
    public List<NewsInformation> getNewsByString(long feedId, String keysStr) {
        return getEntityManager().createQuery(
                "from NewsInformation where newsFeed.id=? and lower(text) like ? order by title").setParameter(1, feedId).setParameter(2,
                                                                                                                                       "%" + keysStr
                                                                                                                                               .toLowerCase()
                                                                                                                                               + "%")
                                 .getResultList();
    }

    /**
     * Native SQL because of limit. ThemeComments rows whose subjectId is a news item of the feed
     * link to their OneComment rows, which are mapped back to OneComment entities, newest first,
     * at most displayCount.
     */
    @Override
    public List<OneComment> getLastComments(long feedId, int displayCount) {
        return getEntityManager().createNativeQuery(
                "select oc.* " +
                        " from NewsInformation ni " +
                        " join ThemeComments tc on tc.subjectId = ni.id and ni.newsfeed_id=:feedId " +
                        " join OneComment oc on tc.id=oc.themecomments_id " +
                        " order by oc.createdat desc " +
                        " limit :displayCount", OneComment.class).setParameter("feedId", feedId).setParameter("displayCount", displayCount)
                                 .getResultList();
    }

    /**
     * The name is matched across every organization of the abstract organization, so several feeds
     * may match; the whole list goes to firstOrNullCheck.
     */
    @Override
    public NewsFeed getFeedByKey(String feed, long abstractOrganizationId) {
        return (NewsFeed) firstOrNullCheck(
                getEntityManager().createQuery(
                        "from NewsFeed where name=:feed and organization.abstractOrganization.id=:abstractOrganizationId order by name")
                                  .setParameter("feed", feed).setParameter("abstractOrganizationId", abstractOrganizationId).getResultList());
    }

    @Override
    public NewsFeed getFeedByKeys(String feed, List<Long> organizationsId) {
        // Only an empty list returns null early; a null list passes this check and goes on to the
        // join below.
        if (organizationsId != null && organizationsId.isEmpty()) {
            return null;
        }
        // The ids are joined with ",", so [4, 9] becomes "4,9".
        String ids = StringUtils.join(organizationsId, ",");
        // The joined ids are written into the query text, while the feed name is bound as a
        // parameter.
        return (NewsFeed) firstOrNullCheck(
                getEntityManager().createQuery("from NewsFeed where name=:feed and organization.id in (" + ids + ") order by name").setParameter(
                        "feed", feed).getResultList());
    }

    @Override
    public NewsFeed getNewsFeedById(Long feedId) {
        // A null id returns null; otherwise the match by primary key goes through firstOrNullCheck
        // like the other single-feed lookups.
        if (feedId == null) {
            return null;
        }
        return (NewsFeed) firstOrNullCheck(
                getEntityManager().createQuery("from NewsFeed where id=? order by name").setParameter(1, feedId).getResultList());
    }

    @Override
    public void removeTags(long newsId) {
    }

    /**
     * True when the organization has at least one news item in any of its feeds. It loads every
     * matching item only to test whether the list is empty.
     */
    @Override
    public boolean getOrganizationRegistration(long organizationId) {
        List<NewsInformation> newsinfo = getEntityManager().createQuery("from NewsInformation where newsFeed.organization.id=?")
                                                          .setParameter(1, organizationId).getResultList();
        return !newsinfo.isEmpty();
    }

    @Override
    public void removeFeed(long id) {
        // Bulk deletes skip entity cascades, so dependent rows are removed explicitly. The tag,
        // comment, vote and view deletes find news through a subquery on the feed id, so they must run
        // before the news rows are deleted. The feed goes last.
        getEntityManager().createQuery("delete " + "from NewsTag T " + "where T.news.id in (select id from NewsInformation N where N.newsFeed.id=?)")
                          .setParameter(1, id).executeUpdate();
        getEntityManager().createQuery(
                "delete " + "from NewsComment C " + "where C.subject.id in (select id from NewsInformation N where N.newsFeed.id=?)")
                          .setParameter(1, id).executeUpdate();
        getEntityManager().createQuery(
                "delete " + "from NewsVote V " + "where V.subject.id in (select id from NewsInformation N where N.newsFeed.id=?)").setParameter(
                1, id).executeUpdate();
        getEntityManager().createQuery(
                "delete " + "from NewsInformationView niv " + "where niv.subject.id in (select id from NewsInformation N where N.newsFeed.id=?)")
                          .setParameter(1, id).executeUpdate();
        getEntityManager().createQuery("delete from NewsInformation where newsFeed.id=?").setParameter(1, id).executeUpdate();
        getEntityManager().createQuery("delete from NewsFeed where id=?").setParameter(1, id).executeUpdate();
    }

    @Override
    public void removeNewsInformation(long id) {
        // Same dependent-first order as removeFeed, but for one news item matched directly by id:
        // comments, tags, views and votes are deleted, then the item row itself last.
        getEntityManager().createQuery("delete from NewsComment C where C.subject.id=?").setParameter(1, id).executeUpdate();
        getEntityManager().createQuery("delete from NewsTag T where T.news.id=?").setParameter(1, id).executeUpdate();
        getEntityManager().createQuery("delete from NewsInformationView niv where niv.subject.id=?").setParameter(1, id).executeUpdate();
        getEntityManager().createQuery("delete from NewsVote V where V.subject.id = ?").setParameter(1, id).executeUpdate();
        getEntityManager().createQuery("delete from NewsInformation where id=?").setParameter(1, id).executeUpdate();
    }

    @Override
    public NewsInformation getNewsInformationByIdAndAbstractOrganization(Long id, Long abstractOrgId) {
        // A null id or organization returns null without querying.
        if (id == null || abstractOrgId == null) {
            return null;
        }
        // getSingleResult throws NoResultException when the item does not belong to that abstract
        // organization, so absence surfaces as an exception here rather than as null.
        return (NewsInformation) getEntityManager().createQuery(
                "from NewsInformation where " +
                        "\tid=:id and " +
                        "\tnewsFeed.organization.abstractOrganization.id =:abstractOrgId").setParameter("id", id).setParameter("abstractOrgId",
                                                                                                                            abstractOrgId)
                                                   .getSingleResult();
    }

    @Override
    public List<NewsInformation> getLatestNewsByBranch(Long branchId, int maxResult) {
        // Native SQL for limit. Archived items are dropped in the join condition, and the branch
        // is reached via feed, organization and abstract organization, newest first, at most
        // maxResult rows.
        return getEntityManager().createNativeQuery(
                "select" +
                        "\tni.* " +
                        "\tfrom " +
                        "\t\tNewsInformation ni " +
                        "\tjoin NewsFeed nf " +
                        "\t\ton ni.newsFeed_id=nf.id and ni.archive=false " +
                        "\tjoin Organization org " +
                        "\t\ton nf.organization_id=org.id " +
                        "\tjoin AbstractOrganization ao " +
                        "\t\ton ao.id=org.abstractorganization_id and ao.branch_id = :branchId " +
                        "\torder by ni.createdAt DESC " +
                        "\tlimit :num", NewsInformation.class).setParameter("branchId", branchId).setParameter("num", maxResult).getResultList();
    }

    /**
     * Only non-archived news from the last two months in the branch are candidates. Rows whose
     * organization carries any of the tags and that are newer than liveDate sort first, then
     * everything by date descending, capped at maxResult.
     */
    @Override
    public List<NewsInformation> getLatestConcurentNewsByBranch(Long branchId, List<Tag> tags, long timelive, int maxResult) {
        // Builds the comma list for the in clause from tag ids: tags with ids 3 and 7 give "3, 7".
        StringBuilder tagsearch = new StringBuilder();
        if (tags != null && !tags.isEmpty()) {
            boolean first = true;
            for (Tag t : tags) {
                if (first) {
                    tagsearch.append(t.getId());
                    first = false;
                } else {
                    tagsearch.append(", ").append(t.getId());
                }
            }
        } else {
            // With no tags, "0" keeps the in list non-empty, since "in ( )" is not valid SQL.
            tagsearch.append("0");
        }
        // timelive is in milliseconds subtracted from now: 86400000 makes liveDate 24 hours ago.
        Date liveDate = new Date(System.currentTimeMillis() - timelive);
        // News of organizations sharing the given tags and newer than liveDate come first
        return getEntityManager().createNativeQuery(
                String.format(
                        "select ni.* "
                                + " from NewsInformation ni "
                                + " join NewsFeed nf on ni.newsFeed_id=nf.id "
                                + " join Organization org on nf.organization_id=org.id "
                                + " join abstractorganization ao on org.abstractorganization_id=ao.id "
                                + " \tand ao.branch_id = :branchId "
                                + "  left outer join (select organizations_id, count(*) as num "
                                + " from tag_organization "
                                + " where "
                                + "  tags_id in ( %s ) "
                                + " group by organizations_id) t_o on org.id=t_o.organizations_id "
                                + " where "
                                + "  ni.createdAt > now() - interval '2 month' and "
                                + "  ni.archive=false "
                                + " order by case when (t_o.num is not null and ni.createdAt > :liveDate) "
                                + " then 0 else 1 end, "
                                + " ni.createdAt DESC limit :num",
                        tagsearch), NewsInformation.class
        ).setParameter("branchId", branchId).setParameter("liveDate", liveDate).setParameter("num", maxResult).getResultList();
    }

    @Override
    public NewsInformation getLastNewsForAbstractOrganization(Long abstractOrgId) {
        // setMaxResults(1) fetches only the newest non-archived item of the abstract organization;
        // an empty result gives null.
        List<NewsInformation> resultList = getEntityManager().createQuery(
                "from NewsInformation " +
                        "\twhere " +
                        "\tnewsFeed.organization.abstractOrganization.id =:abstractOrgId " +
                        "\tand archive = false " +
                        "\torder by createdAt DESC ").setParameter("abstractOrgId", abstractOrgId).setMaxResults(1).getResultList();
        if (!resultList.isEmpty()) {
            return resultList.get(0);
        }
        return null;
    }

    @Override
    public Long getCountNewsForAbstractOrganization(Long abstractOrgId, String feed) {
        // Counts non-archived items in feeds with the given name across every organization of the
        // abstract organization.
        Object singleResult = getEntityManager().createNativeQuery(
                "select count(ni.id) " +
                        " from NewsInformation ni " +
                        " join newsFeed nf on ni.newsfeed_id = nf.id and nf.name=:feed " +
                        " join organization o on o.id = nf.organization_id and " +
                        "\tabstractOrganization_id = :abstractOrgId" +
                        " where ni.archive = false " +
                        "").setParameter("feed", feed).setParameter("abstractOrgId", abstractOrgId).setMaxResults(1).getSingleResult();
        // A native count comes back as a driver-chosen numeric type, so it is read through Number
        // instead of being cast to Long.
        return ((Number) singleResult).longValue();
    }

    @Override
    public boolean hasActiveAdvertisment(Date date, List<Long> organizationsId) {
        // A null or empty list returns false without querying.
        if (organizationsId == null || organizationsId.isEmpty()) {
            return false;
        }
        // True when any AdvertismentOrder of the listed organizations has date between startat and
        // endat, bounds included by SQL between. setMaxResults(1) stops at the first hit; the ids
        // are written into the query text.
        return getEntityManager().createQuery(
                "select id from AdvertismentOrder " +
                        "\twhere " +
                        ":today between startat and endat " +
                        "\tand organization_id in (" + StringUtils.join(organizationsId, ",") + ")").setParameter("today", date).setMaxResults(
                1).getResultList().size() > 0;
    }

    @Override
    public int counNewsAfterDate(Date begin, NewsFeed newsFeed) {
        // Counts published items of the feed created strictly after begin by fetching their ids
        // and taking the list size. A null newsFeed throws NullPointerException at getId.
        return getEntityManager().createQuery("select id from NewsInformation where " +
                                                      "\tnewsFeed.id = :newsFeedId and " +
                                                      "\tpublished = true and " +
                                                      "\tcreatedAt > :beginDate ").setParameter("newsFeedId", newsFeed.getId()).setParameter(
                "beginDate", begin).getResultList().size();
    }

    @Override
    public Date getDateLimitedNews(Long newsFeedId, int limit, Date date) {
        // Dates come back newest first, so picking an index counts from the newest published item
        // after date.
        List<Date> resultList = getEntityManager().createQuery("select createdAt from NewsInformation where " +
                                                                       "\tnewsFeed.id=:newsFeedId and " +
                                                                       "\tpublished = true and " +
                                                                       "\tcreatedAt > :date  order by createdAt desc ").setParameter(
                "newsFeedId", newsFeedId).setParameter("date", date).getResultList();
        if (!resultList.isEmpty()) {
            // Takes the limit-th newest date, or the oldest one when fewer exist: with 5 dates,
            // limit 3 gives index 2 and limit 10 gives index 4. A limit of 0 gives index -1 and
            // throws on a non-empty list.
            return resultList.get(Math.min(resultList.size() - 1, limit - 1));
        }
        return null;
    }

    @Override
    public boolean hasAdvPosition(Date date, String position, List<Long> organizationIds) {
        // Only an empty list returns false early; a null list passes through to the join.
        if (organizationIds != null && organizationIds.isEmpty()) {
            return false;
        }
        // An order counts only when it is ACTIVE, date falls within its start and end inclusive,
        // and it has a position of the given type.
        return !getEntityManager().createNativeQuery(
                String.format(
                        "select ado.id " +
                                " from advertismentorder ado " +
                                " join advertismentposition ap on ap.order_id = ado.id and" +
                                "     ap.dtype=:position " +
                                " where " +
                                " ado.organization_id in (%s) and " +
                                " ado.status='ACTIVE' and " +
                                " :date between ado.startat and ado.endat ", StringUtils.join(organizationIds, ", ")))
                              .setParameter("date", date)
                              .setParameter("position", position)
                              .getResultList().isEmpty();
    }

    /**
     * Native SQL returning non-archived items created after date for any organization of the
     * listed abstract organizations, newest first.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<NewsInformation> findByDateAndAbstractOrganizationIds(List<Long> abstractOrganizationIds, Date date) {
        // A null or empty id list returns an empty list without querying, which also keeps "in()"
        // out of the SQL.
        if (abstractOrganizationIds == null || abstractOrganizationIds.isEmpty()) {
            return Collections.<NewsInformation>emptyList();
        }
        StringBuilder sql = new StringBuilder(
                "SELECT ni.*");
        sql.append(
                " FROM newsinformation ni");
        sql.append(
                "   JOIN newsfeed nf ON nf.id = ni.newsfeed_id");
        sql.append(
                "   JOIN organization o on o.id = nf.organization_id");
        sql.append(
                " WHERE o.abstractorganization_id in(");
        // Ids are joined with ',' straight into the text: [2, 5] gives "in(2,5     )".
        sql.append(
                StringUtils.join(abstractOrganizationIds, ','));
        sql.append(
                "     )");
        sql.append(
                "   AND ni.archive = FALSE");
        sql.append(
                "   AND ni.createdat > :date");
        sql.append(
                " ORDER BY ni.createdat DESC");
        // Only date is bound; the rows are mapped to NewsInformation entities.
        return getEntityManager().createNativeQuery(sql.toString(), NewsInformation.class).setParameter("date", date).getResultList();
    }
}
