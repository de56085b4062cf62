/*
 * Finds, pages and counts other events and photo reports for a branch with native SQL, and
 * assembles full event information for a list of ids. The listing methods return only ids, and
 * findByIds turns ids into information by running a summary SQL query and an HQL entity fetch,
 * then handing both results to UnionEventHelper. Most branch filters admit an event when its
 * place's town is linked to the branch or its place's organization belongs to the branch. Missing
 * date bounds default to now and a far-future date.
 */
package ru.cyneza.geo.dao.hibernate;

import com.googlecode.daosupport.dao.hibernate.DaoHibernate;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import ru.cyneza.geo.dao.OtherEventDao;
import ru.cyneza.geo.dao.internal.OtherEventBriefInformationResultTransformer;
import ru.cyneza.geo.dao.internal.models.BriefInformationOtherEvent;
import ru.cyneza.geo.dao.internal.models.OtherEventInformation;
import ru.cyneza.geo.dao.utils.helper.CollectionHelper;
import ru.cyneza.geo.dao.utils.helper.UnionEventHelper;
import ru.cyneza.geo.playbill.models.OtherEvent;

public class OtherEventDaoHibernate extends DaoHibernate<Long, OtherEvent> implements OtherEventDao {

    /**
     * The deprecated Date constructor counts the year from 1900 and the month from zero, so this
     * is 3 April 4913; it is the end bound used when none is given.
     */
    private static final Date THOUSAND_YEARS = new Date(3013, 3, 3);

    /**
     * An event matches if it ends inside the range, starts inside it, or is already running at
     * dateStart; an event from the 1st to the 10th with range 3rd to 5th matches only through the
     * third test. Both left joins carry the branch condition, so the WHERE test keeps the event
     * when either the town link or the organization's branch matched.
     */
    private final static String COUNT_OTHER_EVENT_QUERY = " SELECT count(*) "
            + " FROM otherevent AS event"
            + "\t\tJOIN place AS p ON p.id = event.place_id"
            + "\t\tLEFT JOIN organization org ON org.id = p.organization_id"
            + "\t\tLEFT JOIN abstractorganization ao ON ao.id = org.abstractorganization_id AND ao.branch_id = :branchId"
            + "     LEFT JOIN rsbranchs_towns_link rtl ON rtl.town_id = p.town_id AND rtl.rsbranch_id = :branchId" +
            "  WHERE (rtl.rsbranch_id is not null OR ao.id  is not null) "
            + " and ( event.endAt between :dateStart and :dateEnd "
            + " or event.startAt between :dateStart and :dateEnd "
            + "or :dateStart between event.startAt and event.endAt) ";

    /**
     * Uses the same filter as the count query but selects ids, so listing and counting agree on
     * which events qualify; callers append extra conditions and ordering after it.
     */
    private final static String SELECT_LIST_EVENT_ID = " SELECT event.id "
            + " FROM otherevent AS event"
            + "\t\tJOIN place AS p ON p.id = event.place_id"
            + "\t\tLEFT JOIN organization org ON org.id = p.organization_id"
            + "\t\tLEFT JOIN abstractorganization ao ON ao.id = org.abstractorganization_id AND ao.branch_id = :branchId"
            + "     LEFT JOIN rsbranchs_towns_link rtl ON rtl.town_id = p.town_id AND rtl.rsbranch_id = :branchId" +
            "  WHERE (rtl.rsbranch_id is not null OR ao.id  is not null) "
            + " and ( event.endAt between :dateStart and :dateEnd "
            + " or event.startAt between :dateStart and :dateEnd "
            + "or :dateStart between event.startAt and event.endAt) ";

    /**
     * The output of sortDirection is appended right after this text, so the trailing space
     * separates the column from the direction.
     */
    private final static String ORDER_LIST_EVENT_ID = "ORDER BY event.endAt ";

    /**
     * Only asc or desc, in any case and with surrounding spaces removed, reach the SQL; anything
     * else, including null, yields an empty string and the database's default ascending order. For
     * example " DESC " becomes "DESC" and "name" becomes "".
     */
    private static String sortDirection(String sorting) {
        if (sorting != null) {
            String direction = sorting.trim();
            if ("asc".equalsIgnoreCase(direction) || "desc".equalsIgnoreCase(direction)) {
                return direction;
            }
        }
        return "";
    }

    @Override
    public List<Long> findIdsByTownsIdAndEventTypeAndDate(Long branchId, Long eventTypeId, Date dateStart, Date dateEnd, String sorting, int offset, int limit) {
        // With no dates given, the list covers events running now or later.
        if (dateStart == null)
            dateStart = new Date();
        if (dateEnd == null)
            dateEnd = THOUSAND_YEARS;
        // The native query returns ids as BigInteger, which CollectionHelper converts to Long.
        List<BigInteger> eventIds =
                (List<BigInteger>) getSession()
                        .createSQLQuery(SELECT_LIST_EVENT_ID + " and event.type_id = :eventTypeId " + ORDER_LIST_EVENT_ID + sortDirection(sorting))
                        .setParameter("branchId", branchId)
                        .setParameter("eventTypeId", eventTypeId)
                        .setParameter("dateStart", dateStart)
                        .setParameter("dateEnd", dateEnd)
                        .setFirstResult(offset)
                        .setMaxResults(limit)
                        .list();

        return CollectionHelper.toLongList(eventIds);
    }

    @Override
    public List<Long> findIdsByTownIdAndDate(Long branchId, Date dateStart, Date dateEnd, String sorting, int offset, int limit) {
        if (dateStart == null)
            dateStart = new Date();
        if (dateEnd == null)
            dateEnd = THOUSAND_YEARS;
        List<BigInteger> eventIds =
                (List<BigInteger>) getSession()
                        .createSQLQuery(SELECT_LIST_EVENT_ID + ORDER_LIST_EVENT_ID + sortDirection(sorting))
                        .setParameter("branchId", branchId)
                        .setParameter("dateStart", dateStart)
                        .setParameter("dateEnd", dateEnd)
                        .setFirstResult(offset)
                        .setMaxResults(limit)
                        .list();

        return CollectionHelper.toLongList(eventIds);
    }

    @Override
    public List<Long> findIdsPhotoReportIds(Long brnachId, int offset, int limit) {
        // Photo reports are events with at least one row in event_eventphoto. The town comes from
        // the organization's building or from the place itself; since that join can match two
        // towns, rows are grouped by event id so each event appears once. Latest-ending events
        // come first.
        List<BigInteger> eventIds = (List<BigInteger>) getSession()
                .createSQLQuery(" SELECT event.id "
                        + " FROM otherevent AS event"
                        + "\t\tJOIN place AS p ON p.id = event.place_id"
                        + "\t\tLEFT JOIN organization org ON org.id = p.organization_id"
                        + "\t\tLEFT JOIN geoobject build ON org.building_id = build.id"
                        + "\t\tLEFT JOIN geoobject town ON town.id = build.building_town_id "
                        + "\t\t\tOR town.id = p.town_id "
                        + "\tLEFT JOIN rsbranchs_towns_link rtl ON rtl.town_id = town.id "
                        + "  WHERE rtl.rsbranch_id = :branchId"
                        + "\tand EXISTS(select eep.event_id from "
                        + "\t\t\t\t\tevent_eventphoto eep "
                        + "\t\t\t\twhere event.id = eep.event_id limit 1)"
                        + "\tgroup by event.id "
                        + "\torder by event.endat desc, event.startat"
                )
                .setParameter("branchId", brnachId)
                .setFirstResult(offset)
                .setMaxResults(limit)
                .list();

        return CollectionHelper.toLongList(eventIds);
    }

    @Override
    public List<OtherEventInformation> findByIds(List<Long> eventIds) {
        // Null or empty input returns an empty list without running either query.
        if (eventIds == null || eventIds.isEmpty()) {
            return Collections.emptyList();
        }

        // Summary rows and entities come from separate queries; UnionEventHelper receives both
        // together with the requested ids.
        List<BriefInformationOtherEvent> informations = findInformationByEventId(eventIds);
        List<OtherEvent> events = findeEventByListId(eventIds);
        List<OtherEventInformation> eventInformations = UnionEventHelper.createOtherEventInformation(eventIds, events, informations);

        return eventInformations;
    }

    @Override
    public List<BriefInformationOtherEvent> findInformationByEventId(List<Long> eventIds) {

        // For each event the row holds comment count, photo count, main image id, opening hours
        // joined with ';', place id, organization name and comment joined by ". ", and the event
        // id. The transformer turns each row into a BriefInformationOtherEvent, and
        // setParameterList expands the ids into the IN list.
        return (List<BriefInformationOtherEvent>) getSession().createSQLQuery("select  (select count(comment.id) "
                + "\t\tFROM onecomment as comment "
                + "\t\t\tjoin themecomments as tc on comment.themecomments_id = tc.id"
                + "\t\t\twhere tc.subjectid = event.id ) as commentcount, "
                + "\t(select  count(img.images_id) "
                + "\t\tFROM event_eventphoto as img  "
                + "\t\twhere img.event_id = event.id ) as imgcount, "
                + " (select event.mainimage_id from otherevent as e where e.id = event.id ) as mainimg, "
                + "\t(select array_to_string(array_agg(h.value),';') "
                + "\t\tFROM othereventhour as h "
                + "\t\t\twhere h.event_id  = event.id ) as hours, p.id, "
                + " org.name  || '. ' ||  org.comment,  event.id as eventId"
                + "\tFROM  place as p "
                + " \tleft join organization as org on p.organization_id = org.id  "
                + "\tjoin otherevent as event on p.id = event.place_id  "
                + "\t\twhere  event.id  in (  :eventId  )  "
                + "\t\t"
        )
                .setParameterList("eventId", eventIds)
                .setResultTransformer(new OtherEventBriefInformationResultTransformer())
                .list();
    }

    private List<OtherEvent> findeEventByListId(List<Long> listId) {

        // fetch all properties and the left join fetch load every property and the event type in
        // this one query; the ids are written into the query text, joined by commas.
        return (List<OtherEvent>) getSession().createQuery(new StringBuilder()
                .append("select oe "
                        + "\tfrom OtherEvent oe fetch all properties left join fetch oe.type where oe.id in (")
                .append(StringUtils.join(listId, ",")).append(") ").append(" ")
                .toString())
                .list();
    }

    @Override
    public Long getCountByTownIdAndEventTypeAndDate(Long branchId, Long eventTypeId, Date dateStart, Date dateEnd) {
        // Without a branch no query runs and the count is 0.
        if (branchId == null)
            return 0L;
        if (dateStart == null)
            dateStart = new Date();
        if (dateEnd == null)
            dateEnd = THOUSAND_YEARS;

        BigInteger count = (BigInteger) getEntityManager().createNativeQuery(COUNT_OTHER_EVENT_QUERY
                + " and event.type_id = :eventTypeId ")
                .setParameter("branchId", branchId)
                .setParameter("eventTypeId", eventTypeId)
                .setParameter("dateStart", dateStart)
                .setParameter("dateEnd", dateEnd)
                .getSingleResult();

        // The native count arrives as BigInteger, hence the cast before converting to Long.
        return count.longValue();
    }

    @Override
    public Long getCountByTownIdAndEventAndDate(Long branchId, Date dateStart, Date dateEnd) {
        if (branchId == null)
            return 0L;
        if (dateStart == null)
            dateStart = new Date();
        if (dateEnd == null)
            dateEnd = THOUSAND_YEARS;


        return ((BigInteger) getEntityManager().createNativeQuery(COUNT_OTHER_EVENT_QUERY)
                .setParameter("branchId", branchId)
                .setParameter("dateStart", dateStart)
                .setParameter("dateEnd", dateEnd)
                .getSingleResult()).longValue();
    }

    @Override
    public Long getCountWherePhotoReportNotNull(Long brnachId) {
        if (brnachId == null)
            return 0L;

        // count(distinct) counts an event once even when it has several photos or matches two
        // towns.
        StringBuilder sql = new StringBuilder("SELECT count(distinct eep.event_id) FROM");
        sql.append(" event_eventphoto eep");
        sql.append(" JOIN otherevent event ON event.id = eep.event_id");
        sql.append(" JOIN place p ON p.id = event.place_id");
        sql.append(" LEFT OUTER JOIN organization org ON org.id = p.organization_id");
        sql.append(" LEFT OUTER JOIN geoobject build ON org.building_id = build.id");
        sql.append(" LEFT JOIN geoobject town ON town.id = build.building_town_id OR town.id = p.town_id");
        sql.append(" LEFT JOIN rsbranchs_towns_link rtl ON rtl.town_id = town.id");
        sql.append(" WHERE rtl.rsbranch_id = :branchId");

        BigInteger count = (BigInteger) getEntityManager()
                .createNativeQuery(sql.toString())
                .setParameter("branchId", brnachId)
                .getSingleResult();

        return count.longValue();
    }

    public Class<OtherEvent> getPersitentClass() {
        return OtherEvent.class;
    }

    @Override
    public List<Long> findPhotoReportsInMainPage(Long branchId, String sorting, int offset, int limit) {
        // A null branch returns an empty list without querying.
        if (branchId == null) {
            return new ArrayList<>();
        }

        StringBuilder sql = new StringBuilder(" SELECT event.id ");
        sql.append(" FROM otherevent AS event");
        sql.append("   JOIN place AS p ON p.id = event.place_id");
        sql.append("   LEFT JOIN organization org ON org.id = p.organization_id");
        sql.append("   LEFT JOIN abstractorganization ao ON ao.id = org.abstractorganization_id AND ao.branch_id = :branchId");
        sql.append("   LEFT JOIN rsbranchs_towns_link rtl ON rtl.town_id = p.town_id AND rtl.rsbranch_id = :branchId");
        sql.append(" WHERE (rtl.rsbranch_id is not null OR ao.id  is not null) ");
        // Only events flagged for the main page are selected; the branch filter is the same as in
        // the date-based queries.
        sql.append("   AND event.photostomain = true ");

        List<BigInteger> result = getEntityManager()
                .createNativeQuery(sql.toString() + ORDER_LIST_EVENT_ID + sortDirection(sorting))
                .setParameter("branchId", branchId)
                .setFirstResult(offset)
                .setMaxResults(limit)
                .getResultList();
        return CollectionHelper.toLongList(result);
    }

    @Override
    public Long getCountPhotoReportInMainPage(Long branchId) {
        // A null branch counts as 0 without querying; the filter repeats
        // findPhotoReportsInMainPage so the count matches the pages.
        if (branchId == null)
            return 0L;

        StringBuilder sql = new StringBuilder(" SELECT count(*) ");
        sql.append(" FROM otherevent AS event");
        sql.append("   JOIN place AS p ON p.id = event.place_id");
        sql.append("   LEFT JOIN organization org ON org.id = p.organization_id");
        sql.append("   LEFT JOIN abstractorganization ao ON ao.id = org.abstractorganization_id AND ao.branch_id = :branchId");
        sql.append("   LEFT JOIN rsbranchs_towns_link rtl ON rtl.town_id = p.town_id AND rtl.rsbranch_id = :branchId");
        sql.append(" WHERE (rtl.rsbranch_id is not null OR ao.id  is not null) ");
        sql.append("   AND event.photostomain = true");

        BigInteger count = (BigInteger) getEntityManager()
                .createNativeQuery(sql.toString())
                .setParameter("branchId", branchId)
                .getSingleResult();

        return count.longValue();
    }
}
