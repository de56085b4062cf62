/*
 * Two checks of the temporary database base class: one saves a town, a street and a building
 * through a DAO manager and reads them back through a second manager; the other runs this class's
 * main in a separate JVM and parses what it prints. main prints "DB <town count> <database path>"
 * and the second test parses exactly that line, so the two must change together.
 */
package ru.cyneza.geo.models.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.util.Arrays;

import javax.persistence.EntityManager;

import org.hibernate.Session;
import org.hibernate.jdbc.ReturningWork;
import org.junit.AfterClass;
import org.junit.Test;

import ru.cyneza.geo.dao.ejb3.Ejb3DaoManager;
import ru.cyneza.geo.models.geoobject.Street;
import ru.cyneza.geo.models.geoobject.Town;
import ru.cyneza.geo.models.geoobject.building.Building;

/**
 * TempEMFUnit: each test class gets a fresh temporary Derby database whose tables are made from
 * the "geo" unit's mappings; the DAOs of the model work on it.
 */
public class TempEMFUnitTest extends TempEMFUnit {

    /**
     * Runs once after the last test; until then every test of the class uses the same factory.
     */
    @AfterClass
    public static void closeFactory() {
        close();
    }

    @Test
    public void savesAndReadsBackTownsStreetsAndBuildings() {
        Ejb3DaoManager daoManager = new Ejb3DaoManager(entityManagerFactory.createEntityManager());
        daoManager.begin();
        Town town = new Town();
        town.setName("Новокузнецк");
        town.setPhoneCode("3843");
        daoManager.getTownDao().save(town);
        Street street = new Street();
        street.setName("Ленина");
        street.setTown(town);
        daoManager.getStreetDao().save(street);
        daoManager.getBuildingDao().createByNumberStreetOrTown(town, street, "12а");
        daoManager.close();

        // A new manager over a new EntityManager starts with an empty persistence context, so the
        // finds below go to the database instead of returning the objects saved above.
        daoManager = new Ejb3DaoManager(entityManagerFactory.createEntityManager());
        // The upper-case key must find the town saved in mixed case, so this test needs this
        // lookup, and the street and building lookups below, to ignore letter case.
        Town found = daoManager.getTownDao().findByName("НОВОКУЗНЕЦК");
        assertEquals(town.getId(), found.getId());
        Street foundStreet = daoManager.getStreetDao().findAllByNameAndTownEx(found.getId(), "ЛЕНИНА").get(0);
        assertEquals(street.getId(), foundStreet.getId());
        Building building = daoManager.getBuildingDao()
                .findByStreetAndDistinctNumber(Arrays.asList(foundStreet.getId()), "12А").get(0);
        // The number comes back as it was saved, in lower case, although it was found by its
        // upper-case form.
        assertEquals("12а", building.getNumber());
        assertEquals(found.getId(), building.getTown().getId());
        daoManager.close();
    }

    /** Run in a JVM of its own by the test below: prints the path of the temporary database. */
    public static void main(String[] args) throws Exception {
        initTest();
        EntityManager em = entityManagerFactory.createEntityManager();
        // The JDBC connection behind the Hibernate session reports the database URL; its tail
        // after the Derby prefix is the database path.
        String url = em.unwrap(Session.class).doReturningWork(new ReturningWork<String>() {
            public String execute(Connection connection) throws java.sql.SQLException {
                return connection.getMetaData().getURL();
            }
        });
        long towns = (Long) em.createQuery("select count(t) from Town t").getSingleResult();
        em.close();
        System.out.println("DB " + towns + " " + url.substring("jdbc:derby:".length()));
    }

    @Test
    public void theTemporaryDatabaseIsFreshAndGoneAfterTheRun() throws Exception {
        // Uses the same Java, the same classpath and the same Derby log file as this JVM, so the
        // child finds the classes and logs where this run does.
        ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Dderby.stream.error.file=" + System.getProperty("derby.stream.error.file", "derby.log"), "-cp",
                System.getProperty("java.class.path"), TempEMFUnitTest.class.getName());
        // Merging stderr into stdout, and reading to the end before waitFor, keeps the child from
        // blocking on a full pipe.
        builder.redirectErrorStream(true);
        Process process = builder.start();
        BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        String path = null;
        for (String line; (line = output.readLine()) != null;) {
            if (line.startsWith("DB ")) {
                assertTrue(line, line.startsWith("DB 0 "));
                path = line.substring("DB 0 ".length());
            }
        }
        assertEquals(0, process.waitFor());
        assertNotNull(path);
        assertTrue(path, new File(path).getName().startsWith("geoTest"));
        // The child never calls close(), so this asserts that the database directory is gone once
        // that JVM has exited.
        assertFalse(path, new File(path).exists());
    }
}
