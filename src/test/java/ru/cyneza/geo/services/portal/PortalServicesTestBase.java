package ru.cyneza.geo.services.portal;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.apache.commons.io.FileUtils;
import org.apache.tapestry5.TapestryFilter;
import org.apache.tapestry5.internal.test.TestableRequestImpl;
import org.apache.tapestry5.internal.test.TestableResponseImpl;
import org.apache.tapestry5.ioc.Registry;
import org.apache.tapestry5.services.RequestGlobals;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.BeforeClass;

import ru.cyneza.stubs.StubServers;

/**
 * The portal as `mvn jetty:run` starts it (its web.xml under "/portal", over a copy of its web
 * files in target/services-webapp), with the stand-ins of the outside servers on the addresses
 * the shipped settings name. One portal serves all the test classes; the services are taken from
 * its registry. Data is written and committed through the registry's EntityManagerFactory.
 */
public abstract class PortalServicesTestBase {

    /**
     * Non-null once the portal is up, and startPortal returns at once when it is set.
     */
    protected static Registry registry;
    protected static StubServers stubs;
    protected static String base;
    protected static File webapp;

    /**
     * Static and synchronized, so two test classes starting together can't both boot a portal.
     */
    @BeforeClass
    public static synchronized void startPortal() throws Exception {
        if (registry != null) {
            return;
        }
        webapp = new File("target/services-webapp");
        // Cleared before the copy, so files left by an earlier run don't remain.
        FileUtils.deleteDirectory(webapp);
        FileUtils.copyDirectory(new File("src/main/webapp"), webapp);
        File storage = new File("target/services-file-storage");
        FileUtils.deleteDirectory(storage);
        stubs = new StubServers(storage, null).start();

        // Port 0 lets the system pick a free port, and base records the port it picked.
        final Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
        WebAppContext portal = new WebAppContext(webapp.getPath(), "/portal");
        // With parent-first loading, the webapp uses the test classpath's classes, so the cast to
        // Registry below matches the tests' own type.
        portal.setParentLoaderPriority(true);
        // A failed startup makes server.start throw, instead of leaving an unavailable context
        // behind.
        portal.setThrowUnavailableOnStartupException(true);
        server.setHandler(portal);
        server.start();
        base = "http://127.0.0.1:" + server.getURI().getPort();
        registry = (Registry) portal.getServletContext().getAttribute(TapestryFilter.REGISTRY_CONTEXT_NAME);
        try (Connection connection = registry.getService(DataSource.class).getConnection();
             Statement statement = connection.createStatement()) {
            // The whole file is sent as one statement string over a raw connection before any test
            // runs.
            statement.execute(new String(Files.readAllBytes(new File("src/main/resources/conf/native.sql").toPath()),
                    StandardCharsets.UTF_8));
        }
        // Stopped at JVM exit rather than after one class, because every test class shares this
        // portal.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                try {
                    server.stop();
                } catch (Exception e) {
                    // The JVM ends anyway.
                }
                stubs.stop();
            }
        });
    }

    /** Forgets the thread's request, DAO manager and EntityManager, as the end of a request does. */
    @After
    public void endRequest() {
        registry.cleanupThread();
    }

    protected static <T> T service(Class<T> type) {
        return registry.getService(type);
    }

    protected static <T> T service(String id, Class<T> type) {
        return registry.getService(id, type);
    }

    /** Makes the calls of this thread run as in a request of one visitor (one session). */
    protected static TestableRequestImpl request() {
        // Binding a new request and response to RequestGlobals makes the thread's following calls
        // act as one new visitor's session.
        TestableRequestImpl request = new TestableRequestImpl("/portal");
        service(RequestGlobals.class).storeRequestResponse(request, new TestableResponseImpl());
        return request;
    }

    /** Saves the entities in one committed transaction and returns the last. */
    @SuppressWarnings("unchecked")
    protected static <T> T persist(Object... entities) {
        EntityManager em = service(EntityManagerFactory.class).createEntityManager();
        try {
            em.getTransaction().begin();
            for (Object entity : entities) {
                // All entities share one transaction, so they are committed together or not at
                // all.
                em.persist(entity);
            }
            em.getTransaction().commit();
        } finally {
            em.close();
        }
        // The cast is unchecked: if T doesn't match the last entity, the caller gets a
        // ClassCastException. With no entities, the index is -1 and this throws.
        return (T) entities[entities.length - 1];
    }

    /** Runs a native statement with positional parameters ?1, ?2... in its own transaction. */
    protected static int sql(String statement, Object... params) {
        EntityManager em = service(EntityManagerFactory.class).createEntityManager();
        try {
            em.getTransaction().begin();
            javax.persistence.Query query = em.createNativeQuery(statement);
            for (int i = 0; i < params.length; i++) {
                // JPA positional parameters start at 1, matching ?1 in the statement.
                query.setParameter(i + 1, params[i]);
            }
            // Returns the count of affected rows, committed just below.
            int result = query.executeUpdate();
            em.getTransaction().commit();
            return result;
        } finally {
            em.close();
        }
    }

    /** A fresh EntityManager for reading back; the caller closes it. */
    protected static EntityManager entityManager() {
        // Each call opens a new EntityManager, so reads through it don't share any cache with the
        // services' sessions.
        return service(EntityManagerFactory.class).createEntityManager();
    }

    /** A name no earlier run has used. */
    protected static String unique(String name) {
        // nanoTime keeps changing within and across runs, so the suffix separates rows that
        // earlier runs left in the database.
        return name + "-" + System.nanoTime();
    }
}
