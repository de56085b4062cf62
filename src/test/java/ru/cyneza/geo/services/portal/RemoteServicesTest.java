/*
 * Exercises the services that talk to outside servers, each against a stub or a locally started
 * process. Covered are the geocoder with the booking and portal building-location lookups, the
 * alias services backed by the database or by web services, mail sending and reply notifications,
 * memcached, Soy compilation on request, and cache purging through a real nginx. Tests share the
 * stubs, service lookup and persistence helpers of PortalServicesTestBase, and the mail checks
 * read the newest mail the stub received. The nginx test also starts an in-process HTTP server as
 * the upstream portal and polls for the requests it receives.
 */
package ru.cyneza.geo.services.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;

import org.apache.tapestry5.internal.test.TestableRequest;

import ru.cyneza.geo.models.AbstractOrganization;
import ru.cyneza.geo.models.GeometryLocationV2;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.PersonContact;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.UrlAliases;
import ru.cyneza.geo.models.User;
import ru.cyneza.geo.models.geoobject.Street;
import ru.cyneza.geo.models.geoobject.Town;
import ru.cyneza.geo.models.geoobject.building.Building;
import ru.cyneza.geo.models.widgets.news.NewsComment;
import ru.cyneza.geo.models.widgets.news.NewsFeed;
import ru.cyneza.geo.models.widgets.news.NewsInformation;
import ru.cyneza.geo.services.AliasesService;
import ru.cyneza.geo.services.BuildingLocation;
import ru.cyneza.geo.services.BuildingLocationService;
import ru.cyneza.geo.services.CommentListener;
import ru.cyneza.geo.services.GeocoderService;
import ru.cyneza.geo.services.RemouteMailService;
import ru.cyneza.geo.services.cache.NginxCacheService;
import ru.cyneza.geo.services.impl.geocoder.responses.ErrorGeocodeResponse;
import ru.cyneza.geo.services.impl.geocoder.responses.SuccessGeocodeResponse;
import ru.cyneza.geo.services.impl.gis.BookingBuildingLocation;
import ru.cyneza.geo.services.memcached.MemcachedService;
import ru.cyneza.stubs.mail.MailServer;

import com.googlecode.daosupport.dao.DaoManager;

/**
 * The services that call outside servers: the stand-ins of the geocoder, the advanced-info and
 * mail servers, memcached and nginx of the machine, and the Soy filter of web.xml.
 */
public class RemoteServicesTest extends PortalServicesTestBase {

    @Test
    public void geocoderFindsTheBuildingsAddress() {
        // The town name, made by unique(), is part of the geocoder key registered below.
        Town town = town(unique("Town"));
        Street street = new Street();
        street.setName("Kirova");
        street.setTown(town);
        Building building = new Building();
        building.setTown(town);
        building.setStreet(street);
        building.setNumber("12");
        // The mapped point (53.7, 87.1) differs from the geocoder's, which lets later assertions
        // tell which source a lookup used.
        GeometryLocationV2 mapped = new GeometryLocationV2();
        mapped.setGeoObject(building);
        mapped.setLat(53.7);
        mapped.setLon(87.1);
        persist(town, street, building, mapped);
        // Only house 12 is registered. The first coordinate pair comes back as the found location
        // and as the booking point, and the third pair's latitude comes back as the south-east
        // corner of the box.
        stubs.geocoder.addAddress(town.getName() + ", Kirova, 12", 53.75f, 87.12f, 53.76f, 87.11f, 53.74f, 87.13f);

        GeocoderService geocoder = service(GeocoderService.class);
        SuccessGeocodeResponse found = (SuccessGeocodeResponse) geocoder.getGeoobject(town.getName(), "Kirova", "12");
        assertEquals(53.75f, found.getResult().getGeoobject().get(0).getLocation().getLat(), 1e-4);
        // House 13 has no entry, so the geocoder returns an ErrorGeocodeResponse with code
        // NOT_FOUND instead of throwing.
        assertEquals("NOT_FOUND", ((ErrorGeocodeResponse) geocoder.getGeoobject(town.getName(), "Kirova", "13"))
                .getCodeError());

        // In booking mode the editor finds the building through the geocoder.
        TestableRequest request = request().loadParameter("buildingId", String.valueOf(building.getId()));
        // Booking mode reads the building from the buildingId parameter and returns the geocoder's
        // longitude 87.12, not the mapped 87.1.
        BuildingLocation booked = new BookingBuildingLocation(geocoder).buildingLocation(request, service(DaoManager.class));
        assertEquals(87.12f, booked.getLocation().getLon(), 1e-4);
        assertEquals(53.74f, booked.getBoundedBox().getSouthEast().getLat(), 1e-4);
        // The portal's own service (isBooking false) takes the building's mapped point.
        BuildingLocationService locations = service(BuildingLocationService.class);
        assertEquals(53.7f, locations.buildingLocation(request, service(DaoManager.class)).getLocation().getLat(), 1e-4);
        // A request without buildingId yields null rather than an error.
        assertNull(locations.buildingLocation(request(), service(DaoManager.class)));
    }

    @Test
    public void aliasesComeFromTheDatabaseOrTheRemoteService() {
        AbstractOrganization company = new AbstractOrganization();
        company.setName("Acme");
        Organization office = new Organization();
        office.setAbstractOrganization(company);
        persist(company, office);
        String alias = unique("acme");
        // The alias is stored against the abstract organization, yet it is looked up below by the
        // office's id, so the service has to go from the office to its parent.
        sql("insert into pp_alias (abstractorganization_id, name) values (?1, ?2)", company.getId(), alias);

        AliasesService local = service("AliasesService", AliasesService.class);
        // The local service wraps the alias as /portal/org/<alias>/, and getAliasesByIds returns
        // the same string keyed by the office id.
        assertEquals("/portal/org/" + alias + "/", local.getAliasByAppAndID(UrlAliases.AppName.CATALOG, office.getId()));
        assertEquals(Collections.singletonMap(office.getId(), "/portal/org/" + alias + "/"),
                local.getAliasesByIds(new Long[] {office.getId()}, UrlAliases.AppName.CATALOG));

        // The remote service sees only what the web-services stub holds: one alias under app
        // CATALOG and id 7.
        stubs.webServices.addAlias("CATALOG", 7, "acme", "ru-RU", "/portal/org/acme/");
        AliasesService remote = service("AliasesServiceRemote", AliasesService.class);
        assertEquals("/portal/org/acme/", remote.getAliasByAppAndID(UrlAliases.AppName.CATALOG, 7L));
        // Id 8 is unknown to the stub, so it is left out of the map rather than mapped to null.
        assertEquals(Collections.singletonMap(7L, "/portal/org/acme/"),
                remote.getAliasesByIds(new Long[] {7L, 8L}, UrlAliases.AppName.CATALOG));
        assertEquals(Long.valueOf(7), remote.getIdByAliasAndApp(UrlAliases.AppName.CATALOG, "acme"));
        // The same alias under NEWS is not found, so remote lookups are keyed by app as well as by
        // alias.
        assertNull(remote.getIdByAliasAndApp(UrlAliases.AppName.NEWS, "acme"));
    }

    @Test
    public void remoteMailIsPostedWithItsKey() {
        // The Cyrillic subject and body must arrive at the mail stub unchanged, which also checks
        // the text encoding on the way.
        service(RemouteMailService.class).sendMail("reader@example.org", "Тема", "Текст письма");
        MailServer.Mail mail = lastMail();
        assertEquals("reader@example.org", mail.address);
        assertEquals("Тема", mail.title);
        assertEquals("Текст письма", mail.body);
    }

    @Test
    public void replyToACommentIsMailedToTheParentsAuthor() {
        NewsFeed feed = new NewsFeed();
        feed.setName("Новости");
        NewsInformation news = new NewsInformation();
        news.setNewsFeed(feed);
        news.setTitle("Новость");
        // The parent's author has an address and the replier is made without one, so only the
        // author can receive a mail.
        User author = user(unique("author"), "author@example.org");
        NewsComment parent = new NewsComment();
        parent.setSubject(news);
        parent.setUser(author);
        parent.setText("Первый комментарий");
        persist(feed, news, author, parent);
        NewsComment reply = new NewsComment();
        reply.setSubject(news);
        User replier = user(unique("replier"), null);
        reply.setUser(replier);
        reply.setText("Ответ на него");
        // The reply points at the first comment, whose id exists only after it was persisted
        // above.
        reply.setParentId(parent.getId());
        persist(replier, reply);

        // Counting before the call makes mails from other tests irrelevant; the listener must add
        // exactly one.
        int before = stubs.mail.getMails().size();
        service(CommentListener.class).addComment(news, reply);
        MailServer.Mail mail = lastMail();
        assertEquals(before + 1, stubs.mail.getMails().size());
        assertEquals("author@example.org", mail.address);
        assertEquals(author.getLogin() + ", на ваш комментарий ответили", mail.title);
        // The body must quote both the parent's text and the reply's; the message argument shows
        // the body on failure.
        assertTrue(mail.body, mail.body.contains("Первый комментарий") && mail.body.contains("Ответ на него"));

        // A comment that answers nobody is mailed to nobody.
        reply.setParentId(null);
        // The same reply without a parent triggers no mail, so the count stays at before + 1.
        service(CommentListener.class).addComment(news, reply);
        assertEquals(before + 1, stubs.mail.getMails().size());
    }

    @Test
    public void memcachedKeepsValues() {
        MemcachedService memcached = service(MemcachedService.class);
        String key = unique("key");
        memcached.set(key, "value");
        assertEquals("value", memcached.get(key));
        // After remove, get returns null rather than an empty value or an error.
        memcached.remove(key);
        assertNull(memcached.get(key));
    }

    @Test
    public void soyTemplateIsCompiledToJavaScriptWhenAskedFor() throws Exception {
        // The template is written into the directory the running server serves, so the filter can
        // find it on the next request.
        File template = new File(webapp, "WEB-INF/templates/soy/greeting.soy");
        FileUtils.writeStringToFile(template, "{namespace portal.greeting}\n\n/**\n * @param name\n */\n"
                + "{template .hello}\n  {__('Hello, %s!', $name)}\n{/template}\n", StandardCharsets.UTF_8);
        // No greeting.js exists yet, so the filter must compile greeting.soy to answer; the 200
        // status and the script body show the compile ran.
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "/portal/js/soy/greeting.js").openConnection();
        assertEquals(200, connection.getResponseCode());
        String script = IOUtils.toString(connection.getInputStream(), StandardCharsets.UTF_8);
        assertTrue(script, script.contains("portal.greeting.hello = function"));
        // The parameter $name becomes opt_data.name, and the __ translation call is kept as is in
        // the output.
        assertTrue(script, script.contains("__('Hello, %s!', opt_data.name)"));
        // The compiled script is also written to js/soy inside the webapp directory.
        assertTrue(new File(webapp, "js/soy/greeting.js").isFile());
    }

    /**
     * nginx with the shipped config caches the pages of a stand-in of the portal; a purge fetches
     * the page anew, and a comment purge asks for the comments of every branch.
     */
    @Test
    public void nginxPurgeRefreshesTheCachedPages() throws Exception {
        // Each upstream request gets version n+1, so a repeated "version 1" can only come from the
        // nginx cache.
        final AtomicInteger version = new AtomicInteger();
        // A copy-on-write list is used because the server's handler thread appends paths while the
        // test thread counts them in waitUntil.
        final List<String> fetched = new CopyOnWriteArrayList<String>();
        // Port 0 lets the OS pick a free port, which is then written into the nginx config.
        HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        portal.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                fetched.add(exchange.getRequestURI().getPath());
                byte[] body = ("version " + version.incrementAndGet()).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        portal.start();
        // The prefix directory is wiped each run, so nothing nginx left there in an earlier run is
        // reused.
        File prefix = new File("target/services-nginx").getAbsoluteFile();
        FileUtils.deleteDirectory(prefix);
        prefix.mkdirs();
        File config = new File(prefix, "nginx.conf");
        // The shipped config is copied with its upstream port replaced by the embedded server's
        // port; everything else comes from the file as is, including port 8088 that the test
        // connects to.
        FileUtils.writeStringToFile(config, FileUtils.readFileToString(
                new File("src/main/resources/conf/nginx/cyneza-cache.conf"), StandardCharsets.UTF_8)
                .replace("127.0.0.1:8080", "127.0.0.1:" + portal.getAddress().getPort()), StandardCharsets.UTF_8);
        // nginx runs in the foreground with this prefix and config and logs errors to stderr, with
        // the merged output sent to nginx.out. The user directive is set to the current account.
        Process nginx = new ProcessBuilder(nginx(), "-p", prefix.getPath(), "-c", config.getPath(), "-e", "stderr",
                "-g", "daemon off; user " + System.getProperty("user.name") + ";").redirectErrorStream(true)
                .redirectOutput(new File(prefix, "nginx.out")).start();
        try {
            // Requests sent before nginx listens would fail, so the test polls the port first.
            waitForPort(8088);
            String page = "http://127.0.0.1:8088/portal/news/1";
            assertEquals("version 1", get(page));
            assertEquals("version 1", get(page));

            // The purge URL carries a trailing slash the page URL lacks. The wait for a second
            // upstream request to /portal/news/1 shows the purge fetched the page anew.
            service(NginxCacheService.class).resetByURL(page + "/");
            waitUntil(fetched, "/portal/news/1", 2);
            assertTrue(get(page).startsWith("version "));
            // After the refetch the cache holds a newer body: it still starts with "version " but
            // is no longer version 1.
            assertTrue(!get(page).equals("version 1"));

            // A branch is persisted so that the comment purge has this known branch to request.
            RSBranch branch = new RSBranch();
            branch.setName(unique("Branch"));
            branch.setTimeZone("Asia/Novokuznetsk");
            persist(branch);
            service(NginxCacheService.class).resetCommentCache(7, "news");
            // Comment id 7 and type news become /portal/comments/7/<branch id>/news/NEWS; the test
            // waits for the branch it just created.
            waitUntil(fetched, "/portal/comments/7/" + branch.getId() + "/news/NEWS", 1);
        } finally {
            // Waiting for the process after destroy makes sure nginx has ended before the upstream
            // stops and before later tests run.
            nginx.destroy();
            nginx.waitFor();
            portal.stop(0);
        }
    }

    private static String nginx() {
        // Falls back to finding nginx on the PATH when /usr/sbin/nginx is missing or not
        // executable.
        return new File("/usr/sbin/nginx").canExecute() ? "/usr/sbin/nginx" : "nginx";
    }

    private static void waitForPort(int port) throws InterruptedException {
        // Tries up to 100 times, 100 ms apart (about ten seconds), before failing; a successful
        // connection is closed at once by try-with-resources.
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("nginx does not listen on " + port);
    }

    private static void waitUntil(List<String> fetched, String path, int times) throws InterruptedException {
        // Polls at most 100 times, 100 ms apart; on failure the final assert reports the full list
        // of fetched paths.
        for (int i = 0; i < 100 && Collections.frequency(fetched, path) < times; i++) {
            Thread.sleep(100);
        }
        assertTrue(fetched.toString(), Collections.frequency(fetched, path) >= times);
    }

    private static String get(String url) throws IOException {
        // Reads the whole body as UTF-8 and closes the stream; error statuses make openStream
        // throw an IOException.
        try (InputStream in = new URL(url).openStream()) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }

    private static MailServer.Mail lastMail() {
        List<MailServer.Mail> mails = stubs.mail.getMails();
        // With no mail received, get(-1) throws an IndexOutOfBoundsException.
        return mails.get(mails.size() - 1);
    }

    /**
     * Returns an unsaved town; callers persist it together with the objects that refer to it.
     */
    static Town town(String name) {
        Town town = new Town();
        town.setName(name);
        return town;
    }

    static User user(String login, String email) {
        User user = new User();
        user.setLogin(login);
        // The password is just derived from the login, and the login also serves as the person's
        // first name.
        user.setPassword("hash-" + login);
        user.getPerson().setFirstName(login);
        // With a null email no PersonContact is attached, so the user has no address to mail to.
        if (email != null) {
            PersonContact contact = new PersonContact();
            contact.setEmail(email);
            user.getPerson().setPersonContact(contact);
        }
        return user;
    }
}
