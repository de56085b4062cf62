/*
 * Starts an embedded Jetty on a free loopback port and deploys the webapp twice, at "/portal" and
 * at the English "/en/portal", beside an "/xwidgets" context. It then seeds the database through
 * the portal's own services, logs in once as an admin, and drives the admin pages, the GeoIP
 * loading, the Closure bundles and the locale scripts over plain HTTP. Every test reads the static
 * server, client, base URL, admin session cookie and town id, so start must finish before any test
 * runs and stop closes both at the end. The client follows no redirects and keeps no cookies, so
 * each request carries only the cookies a test puts into it.
 */
package ru.cyneza.geo.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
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

import ru.cyneza.geo.models.BasicRoles;
import ru.cyneza.geo.models.Role;
import ru.cyneza.geo.models.User;
import ru.cyneza.geo.web.closure.impl.PythonScriptRunner;
import ru.cyneza.realm.DaoRealmTapestrySecurity;

/**
 * The admin pages, the Closure bundles and the locale scripts of the portal, started as
 * `mvn jetty:run` starts it, under "/portal" and the English "/en/portal", beside the stand-in of
 * the xwidgets application.
 */
public class PortalAdminTest {

    /**
     * These paths are relative, so they resolve against the working directory and the tests must
     * run from the module root.
     */
    private static final String WEBAPP = "src/main/webapp";
    private static final String NATIVE_SQL = "src/main/resources/conf/native.sql";
    private static final String XWIDGETS = "stubs/src/main/xwidgets";
    /** Where the setting paths.ipGeoBase points. */
    private static final File IP_GEO_BASE = new File("target/ipgeobase/geo_files.zip");

    /**
     * Static because start and stop are class-level hooks and JUnit creates a new instance for
     * every test method.
     */
    private static Server server;
    private static HttpClient client;
    private static String base;
    /**
     * Holds only the "JSESSIONID=value" part of the Set-Cookie header, ready to be sent back as a
     * Cookie header.
     */
    private static String adminSession;
    private static long ipTownId;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free port, so base is built after start from the port that
        // was actually bound.
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        WebAppContext portal = new WebAppContext(WEBAPP, "/portal");
        WebAppContext english = new WebAppContext(WEBAPP, "/en/portal");
        ContextHandlerCollection contexts = new ContextHandlerCollection();
        for (WebAppContext context : new WebAppContext[] {portal, english}) {
            // Parent-first loading gives the webapps the test's own copies of the classes, so the
            // Registry read from the servlet context can be cast to the test's Registry type
            // without a ClassCastException.
            context.setParentLoaderPriority(true);
            // A context that fails while starting makes server.start throw, so setup fails at once
            // instead of each test hitting an unavailable context.
            context.setThrowUnavailableOnStartupException(true);
            contexts.addHandler(context);
        }
        contexts.addHandler(new WebAppContext(XWIDGETS, "/xwidgets"));
        server.setHandler(contexts);
        server.start();
        base = "http://127.0.0.1:" + server.getURI().getPort();

        // The Tapestry IoC registry of the "/portal" context, so the data source and the
        // EntityManagerFactory used here are the same ones the running pages use.
        Registry registry = (Registry) portal.getServletContext().getAttribute(TapestryFilter.REGISTRY_CONTEXT_NAME);
        try (Connection connection = registry.getService(DataSource.class).getConnection();
             Statement statement = connection.createStatement()) {
            // The whole script is read as UTF-8 and handed to the driver as a single execute call.
            statement.execute(new String(Files.readAllBytes(new File(NATIVE_SQL).toPath()), StandardCharsets.UTF_8));
        }
        EntityManager em = registry.getService(EntityManagerFactory.class).createEntityManager();
        // The admin and the town are committed in one transaction before any HTTP request, so the
        // pages can see both.
        try {
            em.getTransaction().begin();
            admin(em);
            ipTownId = PortalStartTest.webTown(em, "Геоград", "geograd").getId();
            em.getTransaction().commit();
        } finally {
            em.close();
        }

        client = new HttpClient();
        // Redirects stay unfollowed so that tests can assert the 302 and its Location, and the
        // empty cookie store keeps one request's session from reaching the next.
        client.setFollowRedirects(false);
        client.setCookieStore(new HttpCookieStore.Empty());
        client.start();
        // Logs in through the event URL of the index page's loginform; with the XMLHttpRequest
        // header the answer is JSON that must contain "success".
        ContentResponse login = get("/portal/index.loginform:dologin").header("X-Requested-With", "XMLHttpRequest")
                .param("login", "portal-admin").param("password", "secret").send();
        assertTrue(login.getContentAsString().contains("\"success\""));
        // If the response sets several JSESSIONID cookies, the last one is kept.
        for (String cookie : login.getHeaders().getValuesList("Set-Cookie")) {
            if (cookie.startsWith("JSESSIONID=")) {
                adminSession = cookie.substring(0, cookie.indexOf(';'));
            }
        }
    }

    /**
     * Does nothing when portal-admin already exists, so a database kept from an earlier run is
     * reused. Otherwise it creates a fresh ADMIN role together with the user.
     */
    private static void admin(EntityManager em) {
        if (!em.createQuery("from User where login = 'portal-admin'").getResultList().isEmpty()) {
            return;
        }
        Role role = new Role();
        role.setName(BasicRoles.ADMIN.getKey());
        em.persist(role);
        User user = new User();
        user.setLogin("portal-admin");
        // The hash is generated from both the login and the password, so changing the login here
        // also means generating a new hash.
        user.setPassword(DaoRealmTapestrySecurity.generateHash("portal-admin", "secret"));
        user.setRoles(Collections.singletonList(role));
        em.persist(user);
    }

    @AfterClass
    public static void stop() throws Exception {
        // The null checks cover a start that failed before the client or the server was created.
        if (client != null) {
            client.stop();
        }
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Every path is appended to base, so it must begin with "/"; no cookie is added.
     */
    private static Request get(String path) {
        return client.newRequest(base + path);
    }

    /**
     * Sends only the admin's session cookie; a test that needs more cookies writes the whole
     * Cookie header itself.
     */
    private static Request admin(String path) {
        return get(path).header("Cookie", adminSession);
    }

    /**
     * Returns the first capture group of the first match, so the regex must contain a group; with
     * no match the test fails and the message shows both the regex and the text.
     */
    private static String find(String regex, String text) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        assertTrue(regex + " in " + text, matcher.find());
        return matcher.group(1);
    }

    @Test
    public void adminPageShowsMenuAndSwitchesTown() throws Exception {
        String page = admin("/portal/admin/towns").send().getContentAsString();
        // The menu of admin-layout-pages: the current page as text, the other as a link.
        assertTrue(page, page.contains("<li class=\"current\">Города</li>"));
        assertTrue(page, page.contains("<a href=\"geoip\">IP-адреса городов</a>"));
        assertTrue(page.contains("<span class=\"user\">portal-admin</span>"));

        // Picks the changetown event link for the seeded town, e.g.
        // "towns.adminlayout.changetown/42" when ipTownId is 42; the link is relative to
        // "/portal/admin/".
        String changeTown = find("href=\"(towns\\.adminlayout\\.changetown/" + ipTownId + ")\"", page);
        ContentResponse changed = admin("/portal/admin/" + changeTown).send();
        // Without a Host header the response only redirects and sets the town cookie.
        assertEquals(302, changed.getStatus());
        assertEquals(String.valueOf(ipTownId), PortalStartTest.townCookie(changed));
        // From another town's subdomain, which wins over the cookie, on to the chosen town's.
        String port = ":" + server.getURI().getPort();
        // With the Host on the nvkz subdomain, the redirect goes to the geograd subdomain with the
        // same path and port.
        changed = admin("/portal/admin/" + changeTown).header("Host", "nvkz.cyneza.localhost" + port).send();
        assertEquals("http://geograd.cyneza.localhost" + port + "/portal/admin/" + changeTown, changed.getHeaders().get("Location"));
        // The town cookie is added by hand because the client's cookie store keeps nothing.
        page = get("/portal/admin/towns").header("Cookie", adminSession + "; townId=" + ipTownId).send()
                .getContentAsString();
        assertTrue(page, page.contains("id=\"adminCurrentTown\" href=\"#\">Геоград</a>"));
        // The towns' subdomains share the session: logged in on one, the admin arrives logged in on the other.
        ContentResponse login = get("/portal/index.loginform:dologin").header("Host", "nvkz.cyneza.localhost" + port)
                .header("X-Requested-With", "XMLHttpRequest").param("login", "portal-admin").param("password", "secret")
                .send();
        // Only a JSESSIONID cookie scoped to the parent domain cyneza.localhost is taken, because
        // a host-only cookie would never reach geograd; if none matches, shared stays null.
        String shared = null;
        for (String cookie : login.getHeaders().getValuesList("Set-Cookie")) {
            if (cookie.startsWith("JSESSIONID=") && cookie.contains("Domain=cyneza.localhost")) {
                shared = cookie.substring(0, cookie.indexOf(';'));
            }
        }
        // Sends no townId cookie here, so the shown town Геоград comes from the geograd Host, and
        // the user name comes from the shared session alone.
        page = get("/portal/admin/towns").header("Host", "geograd.cyneza.localhost" + port).header("Cookie", shared)
                .send().getContentAsString();
        assertTrue(page, page.contains("<span class=\"user\">portal-admin</span>") && page.contains(">Геоград</a>"));
    }

    @Test
    public void geoIpTableRebuiltFromArchive() throws Exception {
        // Both entries are encoded in cp1251, so the Cyrillic names must be representable in that
        // charset.
        Charset cp1251 = Charset.forName("cp1251");
        // Creates the target directory before the stream opens it; the archive is overwritten on
        // every run.
        IP_GEO_BASE.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(IP_GEO_BASE))) {
            // The lines are tab-separated; the first column of cities.txt is the id that the last
            // column of cidr_optim.txt refers to, here 7001 and 7002.
            zip.putNextEntry(new ZipEntry("cities.txt"));
            zip.write("7001\tГеоград\tОбласть\tОкруг\t54.0\t86.0\n7002\tНетград\tОбласть\tОкруг\t55.0\t87.0\n"
                    .getBytes(cp1251));
            zip.putNextEntry(new ZipEntry("cidr_optim.txt"));
            // The second range is of a town that no web town has.
            zip.write(("167838208\t167838463\t10.1.2.0 - 10.1.2.255\tRU\t7001\n"
                    + "167838720\t167838975\t10.1.4.0 - 10.1.4.255\tRU\t7002\n").getBytes(cp1251));
        }

        // The load event answers with a redirect once the table has been rebuilt from the archive.
        assertEquals(302, admin("/portal/admin/geoip.load").send().getStatus());
        String page = admin("/portal/admin/geoip").send().getContentAsString();
        // A count of 1 means only the 7001 range, the one belonging to the seeded town, was kept.
        assertTrue(page, page.contains("<span id=\"rangesCount\">1</span>"));
        // A visitor from the loaded range gets its town.
        assertEquals(String.valueOf(ipTownId), PortalStartTest.townCookie(get("/portal/").header("X-Real-IP", "10.1.2.77").send()));
    }

    @Test
    public void closureBundleIsCompiledOnceAndServed() throws Exception {
        // Atomic because log events are appended on the server's request threads, not on the test
        // thread.
        final AtomicInteger compilations = new AtomicInteger();
        // Counts every message from PythonScriptRunner that starts with "Run python script", and
        // the test treats each one as a single compilation.
        AppenderSkeleton counter = new AppenderSkeleton() {
            @Override
            protected void append(LoggingEvent event) {
                if (String.valueOf(event.getMessage()).startsWith("Run python script")) {
                    compilations.incrementAndGet();
                }
            }

            // Both methods are abstract in AppenderSkeleton and must be implemented; no layout is
            // needed because only the message text is read.
            @Override
            public void close() {
            }

            @Override
            public boolean requiresLayout() {
                return false;
            }
        };
        // Counting starts only when the appender is attached. The finally block detaches it so
        // that later tests add nothing to the count.
        Logger.getLogger(PythonScriptRunner.class).addAppender(counter);
        try {
            String page = get("/portal/").send().getContentAsString();
            // LoginForm includes the namespace rs.zapa.layout, Layout the plain script googRequire.js.
            String loginForm = find("src=\"(/portal/assets/virtual/[\\w.]+\\.LoginForm\\.js)\"", page);
            String layout = find("src=\"(/portal/assets/virtual/[\\w.]+\\.Layout\\.js)\"", page);

            // The first request compiles the bundle; the second gets identical content and leaves
            // the count at 1, so it is served without compiling again.
            ContentResponse first = get(loginForm).send();
            assertEquals(200, first.getStatus());
            String bundle = first.getContentAsString();
            assertTrue(bundle, bundle.startsWith("CLOSURE_NO_DEPS = true;"));
            assertTrue(bundle.contains("rs.zapa.layout"));
            assertEquals(bundle, get(loginForm).send().getContentAsString());
            assertEquals(1, compilations.get());

            // The Layout bundle is compiled on its own first request, which raises the count to 2.
            String regular = get(layout).send().getContentAsString();
            assertTrue(regular, regular.contains("function googRequire("));
            assertEquals(2, compilations.get());

            // A component that does not exist gets a 404 instead of a compiled bundle.
            assertEquals(404, get("/portal/assets/virtual/no.such.Component.js").send().getStatus());
        } finally {
            Logger.getLogger(PythonScriptRunner.class).removeAppender(counter);
        }
    }

    @Test
    public void localeScriptsFollowThePageLanguage() throws Exception {
        // The "/portal" context renders ru-RU and "/en/portal" renders en-GB, and each page links
        // the xwidgets script and the portal script for its own locale.
        String russian = get("/portal/").send().getContentAsString();
        assertTrue(russian, russian.contains("src=\"/xwidgets/jslocale.js?locale=ru-RU\""));
        assertTrue(get("/xwidgets/jslocale.js?locale=ru-RU").send().getContentAsString().contains("localeSelector"));
        String script = find("src=\"(/portal/[^\"]*js/locale/portal_ru-RU\\.js)\"", russian);
        assertTrue(get(script).send().getContentAsString().contains("name: \"ru-RU\""));

        String english = get("/en/portal/").send().getContentAsString();
        assertTrue(english.contains("src=\"/xwidgets/jslocale.js?locale=en-GB\""));
        script = find("src=\"(/en/portal/[^\"]*js/locale/portal_en-GB\\.js)\"", english);
        assertTrue(get(script).send().getContentAsString().contains("name: \"en-GB\""));
        // The English page must not link the Russian portal script at all.
        assertFalse(english.contains("portal_ru-RU"));
    }
}
