/*
 * Starts Jetty on a free loopback port with one webapp context for each portal contextPath that
 * pom.xml gives the jetty plugin, seeds users, a second town and an IP range through the first
 * context's Tapestry registry, then checks pages, redirects and cookies over HTTP. All tests share
 * the static server, client, base URL and town ids set in start(), so start must run before any
 * test and stop after all of them. The client follows no redirects and keeps no cookies, so tests
 * see raw 302s and Set-Cookie headers and pass cookies back by hand.
 */
package ru.cyneza.geo.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.tapestry5.TapestryFilter;
import org.apache.tapestry5.ioc.Registry;
import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.client.api.ContentResponse;
import org.eclipse.jetty.client.api.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.util.HttpCookieStore;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import ru.cyneza.geo.models.User;
import ru.cyneza.geo.models.geoobject.Town;
import ru.cyneza.geo.models.playbill.WebTown;
import ru.cyneza.realm.DaoRealmTapestrySecurity;

/**
 * The portal as `mvn jetty:run` starts it: its web.xml in Jetty on 127.0.0.1, under each portal
 * context of the jetty plugin in pom.xml ("/portal" and the languages'), with the shipped settings
 * and town rows.
 */
public class PortalStartTest {

    /**
     * Paths here and the pom.xml lookup are relative to the working directory, so the test must
     * run from the project root.
     */
    private static final String WEBAPP = "src/main/webapp";
    private static final String NATIVE_SQL = "src/main/resources/conf/native.sql";

    private static Server server;
    private static HttpClient client;
    private static String base;
    /**
     * Ids of the two seeded towns, compared against townId cookie values and changetown links in
     * the tests.
     */
    private static long defaultTownId;
    private static long otherTownId;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the OS choose a free port; the real port is only known after server.start().
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        ContextHandlerCollection contexts = new ContextHandlerCollection();
        Document pom = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("pom.xml"));
        // Selects every contextPath text containing "portal" under the jetty-maven-plugin, and
        // each match becomes its own WebAppContext over the same webapp folder, so "/portal/",
        // "/en/portal/" and the others all answer.
        NodeList paths = (NodeList) XPathFactory.newInstance().newXPath().evaluate(
                "//plugin[artifactId='jetty-maven-plugin']//contextPath[contains(., 'portal')]", pom, XPathConstants.NODESET);
        for (int i = 0; i < paths.getLength(); i++) {
            contexts.addHandler(context(paths.item(i).getTextContent()));
        }
        // The first context's registry is used for seeding; if the pom yields no matching
        // contextPath, start fails here.
        WebAppContext portal = (WebAppContext) contexts.getHandlers()[0];
        server.setHandler(contexts);
        server.start();
        // Built after start because only then does getURI() carry the bound port instead of 0.
        base = "http://127.0.0.1:" + server.getURI().getPort();

        // The start has created the tables and the default town; the test adds a second town with
        // an IP range, and two users.
        Registry registry = (Registry) portal.getServletContext().getAttribute(TapestryFilter.REGISTRY_CONTEXT_NAME);
        try (Connection connection = registry.getService(DataSource.class).getConnection();
             Statement statement = connection.createStatement()) {
            // The whole native.sql file is sent as one string through a single execute call.
            statement.execute(new String(Files.readAllBytes(new File(NATIVE_SQL).toPath()), StandardCharsets.UTF_8));
        }
        EntityManager em = registry.getService(EntityManagerFactory.class).createEntityManager();
        try {
            em.getTransaction().begin();
            // user() and webTown() look up by login or key before inserting, so repeated runs
            // against the same database add no duplicates.
            user(em, "portal-user", false);
            user(em, "portal-locked", true);
            otherTownId = webTown(em, "kem", "kem").getId();
            em.createNativeQuery("delete from geoipdb where webtown_id = ?").setParameter(1, otherTownId).executeUpdate();
            em.createNativeQuery("insert into geoipdb values (ip4r('10.11.12.0/24'), ?)")
                    .setParameter(1, otherTownId).executeUpdate();
            em.getTransaction().commit();
            // Looked up after the commit; the start has already created the nvkz row, so webTown
            // finds it, and its id is what the default-town cookie must carry.
            defaultTownId = webTown(em, "nvkz", "nvkz").getId();
        } finally {
            em.close();
        }

        client = new HttpClient();
        // Without redirect following, tests can assert the 302 status and Location header
        // themselves.
        client.setFollowRedirects(false);
        // An empty cookie store stops session and townId cookies from carrying over between
        // requests and tests.
        client.setCookieStore(new HttpCookieStore.Empty());
        client.start();
    }

    private static WebAppContext context(String path) {
        // Parent loader priority makes the webapp use the test's classes, so the Registry cast and
        // entity classes match on both sides; a failing webapp start then aborts server.start
        // instead of leaving a context that only answers 503.
        WebAppContext context = new WebAppContext(WEBAPP, path);
        context.setParentLoaderPriority(true);
        context.setThrowUnavailableOnStartupException(true);
        return context;
    }

    private static void user(EntityManager em, String login, boolean locked) {
        if (em.createQuery("from User where login = :login").setParameter("login", login).getResultList().isEmpty()) {
            User user = new User();
            user.setLogin(login);
            // The hash is built from the login and "secret", so logging in with the password
            // "secret" succeeds; an existing row keeps its old lock flag.
            user.setPassword(DaoRealmTapestrySecurity.generateHash(login, "secret"));
            user.setLocked(locked);
            user.setRoles(Collections.emptyList());
            em.persist(user);
        }
    }

    /**
     * The key also serves as the domain name, so a town keyed "kem" is picked by the host
     * kem.cyneza.localhost; new towns are enabled.
     */
    static WebTown webTown(EntityManager em, String name, String key) {
        List<?> found = em.createQuery("from WebTown where key = :key").setParameter("key", key).getResultList();
        if (!found.isEmpty()) {
            return (WebTown) found.get(0);
        }
        Town town = new Town();
        town.setName(name);
        em.persist(town);
        WebTown webTown = new WebTown();
        webTown.setKey(key);
        webTown.setDomainName(key);
        webTown.setTown(town);
        webTown.setEnabled(true);
        em.persist(webTown);
        return webTown;
    }

    @AfterClass
    public static void stop() throws Exception {
        // The null checks let stop run even when start failed before creating the client or
        // server.
        if (client != null) {
            client.stop();
        }
        if (server != null) {
            server.stop();
        }
    }

    private static Request get(String path) {
        return client.newRequest(base + path);
    }

    /**
     * Returns the text between "townId=" and the first ';', or null when the response set no
     * townId cookie, which tests read as the visitor's cookie being kept.
     */
    static String townCookie(ContentResponse response) {
        for (String cookie : response.getHeaders().getValuesList("Set-Cookie")) {
            if (cookie.startsWith("townId=")) {
                return cookie.substring("townId=".length(), cookie.indexOf(';'));
            }
        }
        return null;
    }

    /**
     * Keeps the whole "JSESSIONID=value" pair so it can be sent back unchanged as a Cookie header.
     */
    private static String sessionCookie(ContentResponse response) {
        for (String cookie : response.getHeaders().getValuesList("Set-Cookie")) {
            if (cookie.startsWith("JSESSIONID=")) {
                return cookie.substring(0, cookie.indexOf(';'));
            }
        }
        return null;
    }

    private static ContentResponse login(String login, String password, String session) throws Exception {
        // The login is a Tapestry event URL with credentials as query parameters; the
        // X-Requested-With header marks it as XHR, without which the portal answers 400.
        Request request = get("/portal/index.loginform:dologin").header("X-Requested-With", "XMLHttpRequest")
                .param("login", login).param("password", password);
        if (session != null) {
            request.header("Cookie", session);
        }
        return request.send();
    }

    @Test
    public void startPageRendersWithLayout() throws Exception {
        ContentResponse response = get("/portal/").send();
        assertEquals(200, response.getStatus());
        String page = response.getContentAsString();
        assertTrue(page, page.contains("<h1>Портал</h1>"));
        assertTrue(page.contains("lang=\"ru-RU\""));
        assertTrue(page.contains("id=\"loginForm\""));
        // The town switcher lists the towns.
        assertTrue(page.contains("index.layout.changetown/" + otherTownId + "\">kem</a>"));
        // Finds the script src of jqueryCompiled.js and fetches it, checking the served bundle
        // ends with the noConflict call.
        Matcher jquery = Pattern.compile("src=\"([^\"]*jqueryCompiled\\.js)\"").matcher(page);
        assertTrue(jquery.find());
        assertTrue(get(jquery.group(1)).send().getContentAsString().endsWith("jQuery.noConflict();"));
    }

    @Test
    public void unknownPageGivesError404Page() throws Exception {
        ContentResponse response = get("/portal/no/such/page").send();
        assertEquals(404, response.getStatus());
        assertTrue(response.getContentAsString().contains("Страница не найдена"));
    }

    @Test
    public void failingEventGivesErrorPage() throws Exception {
        // A town id that no WebTown has.
        ContentResponse response = get("/portal/index.layout.changetown/987654321").send();
        // The unknown town id makes the event throw, which must give the portal's own error page
        // with status 500.
        assertEquals(500, response.getStatus());
        assertTrue(response.getContentAsString().contains("На сервере произошла ошибка"));
    }

    @Test
    public void adminPagesRedirectAnonymousVisitorsToLogin() throws Exception {
        ContentResponse response = get("/portal/admin/towns").send();
        assertEquals(302, response.getStatus());
        // Anonymous visitors are sent to the absolute start page URL built from the test's base.
        assertEquals(base + "/portal/", response.getHeaders().get("Location"));
    }

    @Test
    public void townComesFromSubdomainCookieOrDefault() throws Exception {
        // No subdomain, cookie or known IP: the default town, written to the cookie.
        assertEquals(String.valueOf(defaultTownId), townCookie(get("/portal/").send()));
        // The subdomain names the town.
        assertEquals(String.valueOf(otherTownId),
                townCookie(get("/portal/").header("Host", "kem.cyneza.localhost").send()));
        // A cookie of another town is kept.
        assertNull(townCookie(get("/portal/").header("Cookie", "townId=" + otherTownId).send()));
        // The IP ranges of a town.
        assertEquals(String.valueOf(otherTownId),
                townCookie(get("/portal/").header("X-Real-IP", "10.11.12.13").send()));
    }

    @Test
    public void changeTownWritesCookie() throws Exception {
        // The visitor goes on to the chosen town's subdomain, which wins over the cookie.
        String port = ":" + server.getURI().getPort();
        // Traced: without a Host header the action redirects to the kem subdomain with the same
        // action; from the nvkz subdomain it still goes there; only on the kem subdomain does it
        // redirect to the start page.
        String action = "/portal/index.layout.changetown/" + otherTownId;
        ContentResponse response = get(action).send();
        assertEquals(302, response.getStatus());
        assertEquals(String.valueOf(otherTownId), townCookie(response));
        assertEquals("http://kem.cyneza.localhost" + port + action, response.getHeaders().get("Location"));
        response = get(action).header("Host", "nvkz.cyneza.localhost" + port).send();
        assertEquals("http://kem.cyneza.localhost" + port + action, response.getHeaders().get("Location"));
        response = get(action).header("Host", "kem.cyneza.localhost" + port).send();
        assertEquals("http://kem.cyneza.localhost" + port + "/portal/", response.getHeaders().get("Location"));
    }

    @Test
    public void portalHostWithoutSubdomainIsRedirected() throws Exception {
        int port = server.getURI().getPort();
        ContentResponse response = get("/portal/").header("Host", "cyneza.localhost:" + port).send();
        assertEquals(302, response.getStatus());
        assertEquals("http://nvkz.cyneza.localhost:" + port + "/portal/",
                response.getHeaders().get("Location"));
    }

    @Test
    public void loginAnswersSuccessFailOrLocked() throws Exception {
        assertTrue(login("portal-user", "wrong", null).getContentAsString().contains("\"fail\""));
        assertTrue(login("", "secret", null).getContentAsString().contains("\"fail\""));
        assertTrue(login("portal-locked", "secret", null).getContentAsString().contains("\"locked\""));
        // Only XHR requests may log in.
        assertEquals(400, get("/portal/index.loginform:dologin?login=portal-user&password=secret").send().getStatus());

        ContentResponse success = login("portal-user", "secret", null);
        assertTrue(success.getContentAsString().contains("\"success\""));
        // The session cookie from the successful login is sent back by hand, since the client
        // stores none.
        String session = sessionCookie(success);
        String page = get("/portal/").header("Cookie", session).send().getContentAsString();
        assertTrue(page.contains("portal-user"));

        ContentResponse logout = get("/portal/index.layout.logout").header("Cookie", session).send();
        assertEquals(302, logout.getStatus());
        // After logout the same session cookie no longer shows the user's name.
        assertFalse(get("/portal/").header("Cookie", session).send().getContentAsString().contains("portal-user"));
    }

    @Test
    public void localeComesFromContextPath() throws Exception {
        // The context path alone picks the locale: "/en/portal/" gives en-GB texts, "/me" and
        // "/rs" the two sr locales, and plain "/portal/" Russian.
        String english = get("/en/portal/").send().getContentAsString();
        assertTrue(english.contains("lang=\"en-GB\""));
        assertTrue(english.contains(">Log in<"));
        assertTrue(english.contains("value=\"Sign in\""));
        assertTrue(get("/me/portal/").send().getContentAsString().contains("lang=\"sr-ME\""));
        assertTrue(get("/rs/portal/").send().getContentAsString().contains("lang=\"sr-RS\""));
        assertTrue(get("/portal/").send().getContentAsString().contains(">Вход<"));
    }
}
