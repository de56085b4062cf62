/*
 * Integration tests for the playbill DAOs, each run against a single cinema. cinema(townName)
 * fills the branch, cinema and place fields that later helpers and assertions use, so every test
 * calls it first. day(n) gives a date n days from now, and event() attaches events to the stored
 * place. Halls, schedules and session hours are written with native sql(...) after em.flush(),
 * because those rows reference ids of entities that must already be in the database.
 */
package ru.cyneza.geo.dao.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

import ru.cyneza.geo.dao.EventDAO;
import ru.cyneza.geo.dao.LocaleOtherEventTypeDAO;
import ru.cyneza.geo.dao.MovieEventDao;
import ru.cyneza.geo.dao.OtherEventDao;
import ru.cyneza.geo.dao.OtherEventTypeDAO;
import ru.cyneza.geo.dao.internal.models.BriefInformationOtherEvent;
import ru.cyneza.geo.dao.internal.models.InformationMovieEvent;
import ru.cyneza.geo.dao.internal.models.InformationMovieShedule;
import ru.cyneza.geo.dao.internal.models.MovieEventInformation;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.geoobject.Town;
import ru.cyneza.geo.playbill.models.EventPhoto;
import ru.cyneza.geo.playbill.models.LocaleOtherEventType;
import ru.cyneza.geo.playbill.models.MovieEvent;
import ru.cyneza.geo.playbill.models.OtherEvent;
import ru.cyneza.geo.playbill.models.OtherEventHour;
import ru.cyneza.geo.playbill.models.OtherEventType;
import ru.cyneza.geo.playbill.models.RSBranchEventType;
import ru.cyneza.geo.playbill.models.SimplePlace;

/**
 * The playbill DAOs: cinema schedules and other events of a branch.
 */
public class PlaybillDaoTest extends PortalDaoTestBase {

    /**
     * Milliseconds in one day, 86,400,000. The constant is long so that day() multiplies in long
     * arithmetic.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private RSBranch branch;
    private Organization cinema;
    private SimplePlace place;

    /**
     * The company is named 'Кинотеатр ' plus the town name, which the session and brief assertions
     * later compare against.
     */
    private void cinema(String townName) {
        Town town = town(townName);
        branch = branch(townName, town);
        cinema = office(company("Кинотеатр " + townName, branch), building(town, "Ленина", "1"));
        place = new SimplePlace();
        place.setName("Зал");
        place.setOrganization(cinema);
        place.setTown(town);
        persist(place);
    }

    private Date day(int fromToday) {
        // The int times long product is computed in long, so even day(3650), 315,360,000,000 ms
        // after now, cannot overflow. Each call reads the clock again, so two calls with the same
        // argument differ by the elapsed milliseconds.
        return new Date(System.currentTimeMillis() + fromToday * DAY);
    }

    private MovieEvent movie(String name, EventPhoto image) {
        MovieEvent movie = new MovieEvent();
        movie.setName(name);
        movie.setMainImage(image);
        return persist(movie);
    }

    @Test
    public void moviesOfABranchWithTheirSessionsByHall() {
        cinema("Бийск");
        EventPhoto poster = persist(new EventPhoto());
        MovieEvent movie = movie("Солярис", poster);
        // The director, release date and images are changed after persisting. The em.flush below
        // writes them before the native inserts and the queries run.
        movie.setDirector("Тарковский");
        MovieEvent other = movie("Сталкер", null);
        other.setReleaseDate(day(3650));
        movie.getImages().add(poster);
        em.flush();
        // One hall in the place. The schedule runs from yesterday to five days ahead, covering the
        // day(0) to day(1) window queried below.
        sql("insert into cinemahalls (id, place_id, title) values (880000101, ?1, 'Синий')", place.getId());
        sql("insert into movieshedule (id, movie_id, cinema_id, startat, endat) values (880000102, ?1, ?2, ?3, ?4)",
                movie.getId(), place.getId(), day(-1), day(5));
        // Two session hours in the same hall: 10:00 without 3D and 20:00 with it. The 3D check
        // below expects the 20:00 session in second place.
        sql("insert into movieshedulehour (id, shedule_id, hall_id, value, threed) values"
                + " (880000103, 880000102, 880000101, '10:00', false), (880000104, 880000102, 880000101, '20:00', true)");

        MovieEventDao dao = dao(MovieEventDao.class);
        // Only the scheduled movie appears, because the other movie has no schedule.
        List<Long> ids = dao.findMoviesId(branch.getId(), day(0), day(1), 0, 10);
        assertEquals(Arrays.asList(movie.getId()), ids);
        assertEquals(1, dao.countByTownIdAndDate(branch.getId(), day(0), day(1)));
        List<MovieEventInformation> informations = dao.findMovieEventInformationsByIds(ids, branch.getId(), day(0), day(1));
        assertEquals(movie, informations.get(0).getMovieEvent());
        assertEquals(poster.getId(), informations.get(0).getBriefInformationMovieEvent().getMainImage());

        List<InformationMovieShedule> sessions = dao.findAllMovieSession(movie.getId(), day(0), day(1), branch.getId());
        assertEquals(1, sessions.size());
        assertEquals("Кинотеатр Бийск", sessions.get(0).getCinemaName());
        assertEquals(1, sessions.get(0).getHalls().size());
        assertEquals(2, sessions.get(0).getHalls().get(0).getSession().size());
        assertTrue(sessions.get(0).getHalls().get(0).getSession().get(1).is3D());

        InformationMovieEvent details = dao.findDetailedInformationById(movie.getId());
        assertEquals("Тарковский", details.getDirector());
        assertNull(details.getTrailer());
        // The poster is both the main image and the only film shot, and the film shots come back
        // as a set.
        assertEquals(Collections.singleton(poster.getId()), details.getFilmShots());
        assertEquals(Arrays.asList(poster.getId()), dao(EventDAO.class).findAllEventPhotosId(movie.getId()));

        // Only the other movie has a release date, about 3650 days ahead, which is past the
        // day(3000) cutoff.
        assertEquals(1, dao.countCommingSoonMovieEvent(day(3000)));
        assertEquals(other, dao.findCommingSoonMovieEvents(day(3000), branch.getId(), 0, 10).get(0).getMovieEvent());
    }

    private OtherEventType type(String name) {
        OtherEventType type = new OtherEventType();
        type.setName(name);
        return persist(type);
    }

    private OtherEvent event(OtherEventType type, String name, Date start, Date end) {
        OtherEvent event = new OtherEvent();
        event.setType(type);
        event.setName(name);
        event.setPlace(place);
        event.setStartAt(start);
        event.setEndAt(end);
        return persist(event);
    }

    @Test
    public void otherEventsOfABranchWithHoursAndPlace() throws Exception {
        cinema("Рубцовск");
        // The organization comment is set with native SQL. The brief below expects it after the
        // company name, joined by '. '.
        sql("update organization set comment = 'у рынка' where id = ?1", cinema.getId());
        OtherEventType concert = type("Концерт");
        // soon runs from day 1 to day 2, later starts on day 3 with no end, and the exhibition
        // runs from day 1 to day 9.
        OtherEvent soon = event(concert, "Джаз", day(1), day(2));
        OtherEvent later = event(concert, "Рок", day(3), null);
        event(type("Выставка"), "Картины", day(1), day(9));
        OtherEventHour hour = new OtherEventHour();
        hour.setEvent(soon);
        hour.setValue(new SimpleDateFormat("HH:mm").parse("19:00"));
        persist(hour);
        soon.getImages().add(persist(new EventPhoto()));
        em.flush();

        OtherEventDao dao = dao(OtherEventDao.class);
        // With 'desc' the expected order is later (day 3) before soon (day 1). The exhibition is
        // left out by the concert type filter.
        assertEquals(Arrays.asList(later.getId(), soon.getId()),
                dao.findIdsByTownsIdAndEventTypeAndDate(branch.getId(), concert.getId(), day(0), day(5), "desc", 0, 10));
        // Without a type filter, all three events fall in the day 0 to day 5 window.
        assertEquals(Long.valueOf(3), dao.getCountByTownIdAndEventAndDate(branch.getId(), day(0), day(5)));
        // later starts on day 3, so a window at day 2 leaves one concert.
        assertEquals(Long.valueOf(1), dao.getCountByTownIdAndEventTypeAndDate(branch.getId(), concert.getId(), day(2), day(2)));
        // Only soon has an image, so it alone is listed as a photo report.
        assertEquals(Arrays.asList(soon.getId()), dao.findIdsPhotoReportIds(branch.getId(), 0, 10));

        BriefInformationOtherEvent brief = dao.findByIds(Arrays.asList(soon.getId())).get(0).getBriefInformationOtherEvent();
        // The hour parsed from 19:00 comes back as 'HH:mm' text in a set.
        assertEquals(Collections.singleton("19:00"), brief.getHours());
        assertEquals("Кинотеатр Рубцовск. у рынка", brief.getNameOrg());
        assertEquals(Integer.valueOf(1), brief.getImagesCount());
    }

    @Test
    public void eventTypesOfABranchInItsOrderAndLanguage() {
        cinema("Камень-на-Оби");
        OtherEventType concert = type("Концерт");
        LocaleOtherEventType english = new LocaleOtherEventType();
        // The localized type reuses the concert's id as its own, which is how the branch entry
        // below links back to the concert.
        english.setId(concert.getId());
        english.setLocale("en-US");
        english.setName("Concert");
        persist(english);
        RSBranchEventType inBranch = new RSBranchEventType();
        inBranch.setBranch(branch);
        inBranch.setLocaleEventType(english);
        inBranch.setOrderrate(5);
        persist(inBranch);
        // The clear after the flush makes the DAOs read rows from the database, not the managed
        // instances.
        em.flush();
        em.clear();

        LocaleOtherEventTypeDAO dao = dao(LocaleOtherEventTypeDAO.class);
        assertEquals("Concert", dao.findAllInBranch(branch.getId(), Locale.US).get(0).getName());
        // The order rate is keyed by the concert's id and returned as a long.
        assertEquals(Collections.singletonMap(concert.getId(), 5L), dao.findOrderRateEventsInBranch(branch.getId()));
        assertEquals(Long.valueOf(5), dao.findOrderRateEventInBranch(branch.getId(), concert.getId()));
        assertEquals(concert.getId(), dao(OtherEventTypeDAO.class).findAllInBranch(branch.getId()).get(0).getId());
    }
}
