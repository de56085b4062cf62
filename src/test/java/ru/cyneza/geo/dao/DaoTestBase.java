/*
 * Gives every DAO test one shared registry and a fresh transaction per test. The registry is
 * static, built on first use and reused by every subclass for the rest of the JVM. The SQL script
 * therefore runs once, after registry startup, because the DataSource is only fetched after
 * startup. Each test fetches the DAO manager and EntityManager, and begins the manager before any
 * DAO call.
 */
package ru.cyneza.geo.dao;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Scanner;

import javax.persistence.EntityManager;
import javax.sql.DataSource;

import org.apache.tapestry5.ioc.MappedConfiguration;
import org.apache.tapestry5.ioc.Registry;
import org.apache.tapestry5.ioc.RegistryBuilder;
import org.junit.After;
import org.junit.Before;

import com.googlecode.daosupport.dao.DaoManager;

import ru.cyneza.geo.web.DaoModule;
import ru.cyneza.geo.web.coretapesry.ConfigurationModule;

/**
 * The DAOs as the portal reaches them: a Tapestry IoC registry of ConfigurationModule and
 * DaoModule over the shipped settings (Surefire sets JS_CONFIGURATION_HOME), with native.sql
 * applied. Each test works in a transaction that is rolled back at its end.
 */
public abstract class DaoTestBase {

    /** The application whose settings file conf/cyneza/cyneza-1.0.conf.js is read. */
    public static class ApplicationModule {
        public static void contributeApplicationDefaults(MappedConfiguration<String, String> configuration) {
            configuration.add(ConfigurationModule.APPLICATION_NAME, "cyneza");
            configuration.add(ConfigurationModule.APPLICATION_VERSION, "1.0");
        }
    }

    /**
     * Held statically and filled only by registry(), whose synchronized check keeps two threads
     * from building it twice.
     */
    private static Registry registry;

    protected DaoManager daoManager;
    protected EntityManager em;

    protected static synchronized Registry registry() throws Exception {
        if (registry == null) {
            RegistryBuilder builder = new RegistryBuilder();
            builder.add(ConfigurationModule.class, DaoModule.class, ApplicationModule.class);
            registry = builder.build();
            // Startup must run before getService, because the DataSource that runs the script
            // comes from this registry.
            registry.performRegistryStartup();
            InputStream sql = DaoTestBase.class.getResourceAsStream("/conf/native.sql");
            // The "\\A" delimiter makes the Scanner return the whole resource as one token, so the
            // complete script is sent in a single execute call.
            String script = new Scanner(sql, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            try (Connection connection = registry.getService(DataSource.class).getConnection();
                    Statement statement = connection.createStatement()) {
                statement.execute(script);
            }
        }
        return registry;
    }

    @Before
    public void begin() throws Exception {
        // The DAO manager is fetched by the service id "daoManager", and begin() opens the
        // transaction that rollback() ends.
        daoManager = registry().getService("daoManager", DaoManager.class);
        em = registry().getService(EntityManager.class);
        daoManager.begin();
    }

    /** The thread cleanup closes the DAO manager, which rolls back what the test wrote. */
    @After
    public void rollback() throws Exception {
        registry().cleanupThread();
    }

    /**
     * Returns its argument so the test helpers can persist and hand back an entity in one step.
     */
    protected <T> T persist(T entity) {
        em.persist(entity);
        return entity;
    }
}
