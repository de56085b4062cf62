/*
 * Drives the portal's database services as a page would, through the shared portal of
 * PortalServicesTestBase: votes, view counting, organization statistics, system messages, short
 * links, branch lookup, role change logging, the event log, comment themes and page titles. Each
 * test saves its data in committed transactions with persist or sql, then calls the service. It
 * reads the outcome back with a fresh EntityManager, so nothing held in the service's own session
 * can answer. request starts one visitor's session, and endRequest drops the thread's state so
 * later calls read the database again. Names and ids are made unique because rows from earlier
 * runs stay.
 */
package ru.cyneza.geo.services.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.daosupport.dao.GenericDao;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.persistence.EntityManager;

import org.junit.Test;

import ru.cyneza.geo.dao.ChangedUserRoleDao;
import ru.cyneza.geo.models.AbstractOrganization;
import ru.cyneza.geo.models.ChangedUserRole;
import ru.cyneza.geo.models.EventLogType;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.RSBranchLocation;
import ru.cyneza.geo.models.Role;
import ru.cyneza.geo.models.User;
import ru.cyneza.geo.models.comments.ThemeComments;
import ru.cyneza.geo.models.geoobject.Street;
import ru.cyneza.geo.models.geoobject.Town;
import ru.cyneza.geo.models.geoobject.building.Building;
import ru.cyneza.geo.models.playbill.WebTown;
import ru.cyneza.geo.models.portal.PageTitle;
import ru.cyneza.geo.models.social.Photo;
import ru.cyneza.geo.models.widgets.news.NewsFeed;
import ru.cyneza.geo.models.widgets.news.NewsInformation;
import ru.cyneza.geo.services.ChangedUserRoleService;
import ru.cyneza.geo.services.EventLogService;
import ru.cyneza.geo.services.MessagesService;
import ru.cyneza.geo.services.RSBranchLocationService;
import ru.cyneza.geo.services.ThemeCommentsService;
import ru.cyneza.geo.services.UrlCutter;
import ru.cyneza.geo.services.VoteService2;
import ru.cyneza.geo.services.impl.ViewsService;
import ru.cyneza.geo.services.portal.TitlesService;
import ru.cyneza.geo.services.statistic.OrganizationStatisticService;
import ru.cyneza.profile.models.messages.ProfileMessage;

/**
 * The services over the portal's database, as the pages call them.
 */
public class PortalDataServicesTest extends PortalServicesTestBase {

    /**
     * Uses the DaoManager bound to the current thread, which endRequest forgets, so entities found
     * here belong to that thread's session.
     */
    private static GenericDao dao() {
        return service(DaoManager.class).getGenericDao();
    }

    @Test
    public void votesSetThePhotosRating() {
        User first = RemoteServicesTest.user(unique("voter"), null);
        User second = RemoteServicesTest.user(unique("voter"), null);
        Photo photo = new Photo();
        photo.setName("Фасад");
        persist(first, second, photo);

        VoteService2 votes = service(VoteService2.class);
        // Each vote gets a freshly loaded photo. The returned ratings go 1 after first's up vote,
        // 0 after second's down vote, and 5 after first's vote of 5.
        assertEquals(1, votes.voteUp(dao().findById(Photo.class, photo.getId()), first));
        assertEquals(0, votes.voteDown(dao().findById(Photo.class, photo.getId()), second));
        assertEquals(5, votes.vote(dao().findById(Photo.class, photo.getId()), first, 5));

        EntityManager em = entityManager();
        try {
            // A separate EntityManager reads the committed row, so the rating and all three votes
            // were really written.
            Photo stored = em.find(Photo.class, photo.getId());
            assertEquals(5, stored.getRating());
            assertEquals(3, stored.getVotes().size());
        } finally {
            em.close();
        }
    }

    @Test
    public void viewsAreCountedOncePerSession() {
        NewsFeed feed = new NewsFeed();
        feed.setName("Новости");
        NewsInformation news = new NewsInformation();
        news.setNewsFeed(feed);
        news.setTitle("Новость");
        User reader = RemoteServicesTest.user(unique("reader"), null);
        persist(feed, news, reader);

        ViewsService views = service(ViewsService.class);
        // Both views come from one session, so the second view leaves the count at 1.
        request();
        assertEquals(1, views.view(dao().findById(NewsInformation.class, news.getId()), reader));
        assertEquals(1, views.view(dao().findById(NewsInformation.class, news.getId()), reader));
        endRequest();
        // Another visitor, without an account.
        request();
        // A new request is a new session, so the anonymous view raises the count to 2.
        assertEquals(2, views.view(dao().findById(NewsInformation.class, news.getId()), null));
        // After two counted views, one of them anonymous, the test expects getAllViews to hold a
        // single record.
        assertEquals(1, views.getAllViews(news).size());

        EntityManager em = entityManager();
        try {
            assertEquals(2, em.find(NewsInformation.class, news.getId()).getViewsCount());
        } finally {
            em.close();
        }
    }

    @Test
    public void organizationViewsAreStoredAndCountedOncePerSession() {
        AbstractOrganization company = new AbstractOrganization();
        company.setName("Acme");
        Organization office = new Organization();
        office.setAbstractOrganization(company);
        persist(company, office);
        // Points the company's organization_id column at the office once both rows have ids.
        sql("update abstractorganization set organization_id = ?1 where id = ?2", office.getId(), company.getId());

        OrganizationStatisticService statistics = service(OrganizationStatisticService.class);
        request();
        // Two views in one session count once. The view in the next request counts again, so
        // today's count is 2.
        statistics.addView(office.getId(), "portal");
        statistics.addView(office.getId(), "portal");
        endRequest();
        request();
        statistics.addView(office.getId(), "portal");
        Organization stored = dao().findById(Organization.class, office.getId());
        assertEquals(2, statistics.getTodayViewCount(stored));
        // The history from the epoch until now is expected to start with an entry of 2, the same
        // as today's count.
        assertEquals(2, statistics.getViewsHistory(stored, new java.util.Date(0), new java.util.Date()).get(0).getValue());
        // Two rows are stored for the app name "portal", one per counted view.
        assertEquals(2L, entityManager().createQuery(
                "select count(s) from OrganizationStatistic s where s.organization.id = :id and s.appname = 'portal'")
                .setParameter("id", office.getId()).getSingleResult());
    }

    @Test
    public void systemMessagesReachThePersonAndAreDeleted() {
        User user = persist(RemoteServicesTest.user(unique("person"), null));
        MessagesService messages = service(MessagesService.class);
        messages.sendSystemMessage(user.getPerson(), "Тема", "Текст");
        List<ProfileMessage> inbox = messages.getAllMessages(user.getPerson());
        assertEquals(1, inbox.size());
        // System messages are expected to show a fixed sender name rather than a person.
        assertEquals("Администрация", messages.getSender(inbox.get(0)));
        assertEquals(1, messages.getNotReadedMessagesCount(user.getPerson()));

        messages.deleteMessageBySender(inbox.get(0));
        // Drops the thread's session, so the inbox below is read from the database and shows that
        // the delete was committed.
        endRequest();
        assertTrue(messages.getAllMessages(user.getPerson()).isEmpty());
    }

    @Test
    public void shortLinksKeepTheirUrls() {
        UrlCutter cutter = service(UrlCutter.class);
        long n = System.nanoTime();
        // The title becomes the key: "Карта " + n turns into "Karta_" + n, with the space replaced
        // by an underscore.
        String link = cutter.saveUrl("http://127.0.0.1/portal/news/1", "Карта " + n);
        assertEquals("/portal/go/Karta_" + n, link);
        // The key is taken: the second URL gets a generated key.
        String other = cutter.saveUrl("http://127.0.0.1/portal/news/2", "Карта " + n);
        String key = other.substring("/portal/go/".length());
        // The generated key is six characters long.
        assertEquals(6, key.length());
        // The lookups after this come from committed data, not the session that saved it.
        endRequest();
        assertEquals("http://127.0.0.1/portal/news/1", cutter.getUrl("Karta_" + n));
        assertEquals("http://127.0.0.1/portal/news/2", cutter.getUrl(key));
        assertNull(cutter.getUrl("no-such-key"));
    }

    @Test
    public void branchIsFoundByCoordinateAndByGeoObject() {
        Town town = RemoteServicesTest.town(unique("Town"));
        WebTown webTown = new WebTown();
        webTown.setKey(unique("branch"));
        webTown.setDomainName(webTown.getKey());
        webTown.setTown(town);
        webTown.setEnabled(true);
        RSBranch branch = new RSBranch();
        branch.setName(unique("Branch"));
        branch.setTimeZone("Asia/Novokuznetsk");
        branch.setMainTown(town);
        branch.setTowns(Arrays.asList(town));
        persist(town, webTown, branch);
        // A box (EPSG:3395) of its own in every run.
        double minX = 1000000 + (System.nanoTime() % 1000) * 30000;
        sql("update rsbranch set bounds = ST_Multi(ST_MakeEnvelope(?1, 7000000, ?2, 7010000, 3395)) where id = ?3",
                minX, minX + 20000, branch.getId());

        RSBranchLocationService locations = service(RSBranchLocationService.class);
        // minX + 10,000 and 7,005,000 are the centre of the box, passed as floats.
        RSBranchLocation found = locations.getRsbranchLocationByCoodrinate((float) minX + 10000, 7005000f);
        assertEquals(branch.getId(), found.getId());
        assertEquals(minX, found.getMinX(), 1);
        // The town's id finds the branch through the branch's towns.
        assertEquals(branch.getId(), locations.getRSbranchLocationByGeoobjectId(town.getId()).getId());
        // A point 10,000 west of the box finds no branch.
        assertNull(locations.getRsbranchLocationByCoodrinate((float) minX - 10000, 7005000f));
    }

    @Test
    public void roleChangesAreLogged() {
        User user = RemoteServicesTest.user(unique("editor"), null);
        Role role = new Role();
        role.setName(unique("editor"));
        persist(user, role);

        request();
        service(ChangedUserRoleService.class).addUserRole(user, role, null);
        service(ChangedUserRoleService.class).deleteUserRole(user, role, null);
        endRequest();
        List<ChangedUserRole> changes = service(DaoManager.class).getDao(ChangedUserRoleDao.class).findWithUserById(user.getId());
        assertEquals(2, changes.size());
        // Both changes ran in one request, and the log lists them in call order: add, then del.
        assertEquals(Arrays.asList("add", "del"), Arrays.asList(changes.get(0).getCommand().getName(),
                changes.get(1).getCommand().getName()));
        assertEquals(role.getId(), changes.get(0).getRole().getId());
    }

    @Test
    public void eventLogRecordsVotesAndPhotos() {
        Town town = RemoteServicesTest.town(unique("Town"));
        Street street = new Street();
        street.setName("Kirova");
        street.setTown(town);
        Building building = new Building();
        building.setTown(town);
        building.setStreet(street);
        building.setNumber("3");
        AbstractOrganization company = new AbstractOrganization();
        company.setName("Acme");
        company.setComment("shop");
        Organization office = new Organization();
        office.setAbstractOrganization(company);
        persist(town, street, building, company, office);

        EventLogService log = service(EventLogService.class);
        assertTrue(log.voteOrganizationLog(dao().findById(Organization.class, office.getId())));
        long photoId = System.nanoTime();
        assertTrue(log.photoAddLog(dao().findById(Building.class, building.getId()), photoId, null));
        // A null organization gives false rather than an exception.
        assertEquals(false, log.voteOrganizationLog(null));

        // Organization vote entries hold the company name and comment joined by a comma, and are
        // keyed by the office's id.
        assertEquals(Arrays.asList(EventLogType.ORGANIZATION_VOTE, "Acme, shop"), logged(office.getId()));
        // Building photo entries hold the building's full address and are keyed by the photo id
        // passed in.
        assertEquals(Arrays.asList(EventLogType.BUILDING_PHOTO,
                dao().findById(Building.class, building.getId()).getFullAddress()), logged(photoId));
    }

    /** Type and text of the log entry of the event. */
    private static List<Object> logged(long eventId) {
        EntityManager em = entityManager();
        try {
            // getSingleResult throws if there are no entries or several, so each check also proves
            // exactly one entry was written.
            return Arrays.asList((Object[]) em.createQuery("select e.eventType, e.text from EventLog e where e.eventId = :id")
                    .setParameter("id", eventId).getSingleResult());
        } finally {
            em.close();
        }
    }

    @Test
    public void commentThemeIsCreatedOnceForItsSubject() {
        ThemeCommentsService themes = service(ThemeCommentsService.class);
        long subject = System.nanoTime();
        // The first call creates the theme for this subject with its URL and type.
        ThemeComments created = themes.getThemeComments(subject, "/portal/org/acme/", EventLogType.ORGANIZATION_COMMENT);
        endRequest();
        // After endRequest the same subject finds the same theme even with a different URL, so the
        // lookup goes by subject.
        assertEquals(created.getId(), themes.getThemeComments(subject, "/portal/other/").getId());
        // A null subject gives null.
        assertNull(themes.getThemeComments(null, "/portal/"));
    }

    @Test
    public void titleIsTheMostSpecificOfThePage() {
        String page = unique("page");
        // Relies on a web town with key "nvkz" already being in the database.
        WebTown town = dao().findAllByProperty(WebTown.class, "key", "nvkz").get(0);
        persist(title(page, null, null, "Портал"), title(page, null, "en-GB", "Portal"),
                title(page, town, "en-GB", "Portal of the town"));

        TitlesService titles = service(TitlesService.class);
        // The title for both the town and the language wins over the other two.
        assertEquals("Portal of the town", titles.getPageTitle(page, town, Locale.forLanguageTag("en-GB")).getTitle());
        // With no town, the title for the language alone is chosen.
        assertEquals("Portal", titles.getPageTitle(page, null, Locale.forLanguageTag("en-GB")).getTitle());
        // With a language that has no title, the one with neither town nor language answers.
        assertEquals("Портал", titles.getPageTitle(page, town, Locale.forLanguageTag("ru-RU")).getTitle());
        // An unknown page still returns a PageTitle, but its title is null.
        assertNull(titles.getPageTitle(unique("page"), town, Locale.forLanguageTag("ru-RU")).getTitle());
    }

    private static PageTitle title(String page, WebTown webTown, String language, String text) {
        PageTitle title = new PageTitle();
        title.setPage(page);
        title.setWebTown(webTown);
        title.setLanguage(language);
        title.setTitle(text);
        return title;
    }
}
