/*
 * Each test opens a fresh PersistentContext session on tables OrmTestBase has just created, so
 * tests share no rows. JUnit runs the base class's @Before before openSession, and closeSession
 * before the base's @After. So the data source exists when the context is built, and the session
 * ends before the tables are dropped.
 */
package ru.cyneza.geo.orm.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ru.cyneza.geo.orm.EntityProxy;
import ru.cyneza.geo.orm.OrmException;
import ru.cyneza.geo.orm.PersistentContext;

/**
 * The ORM's jobs on both databases; lazy loads, the Query builder and cascade remove run in
 * OrmExampleTest.
 */
public class OrmJobsTest extends OrmTestBase {
    private PersistentContext pc;

    public OrmJobsTest(String database, String defaultUrl, String timestamp) {
        super(database, defaultUrl, timestamp);
    }

    @Before
    public void openSession() {
        pc = PersistentContext.newInstance(new ExampleMapping().createConfiguration(), dataSource);
        pc.openSession(Thread.currentThread().getId());
    }

    @After
    public void closeSession() throws SQLException {
        pc.closeSession(Thread.currentThread().getId());
    }

    @Test
    public void loadedEntityIsCleanAndSavesBackItsNullReferenceAndTime() {
        // The value has a millisecond part (123), so the equality below needs the founded column
        // to keep milliseconds.
        Date founded = new Date(1589753600123L);
        City city = new City();
        city.setName("Kazan");
        city.setFounded(founded);
        pc.save(city);

        City found = pc.findById(City.class, city.getId());
        assertFalse(((EntityProxy) found).getEntityState().isDirty());
        // Saving the changed proxy again means the next findById by the same id must see the new
        // name.
        found.setName("Qazan");
        pc.save(found);

        found = pc.findById(City.class, city.getId());
        assertEquals("Qazan", found.getName());
        assertEquals(founded.getTime(), found.getFounded().getTime());
        // region was never set, so the null reference must be saved and read back as null.
        assertNull(found.getRegion());
    }

    @Test
    public void singleTableSubclassIsReadBackThroughItsBase() {
        Sight kremlin = sight(new Sight(), "Kremlin");
        Museum hermitage = (Museum) sight(new Museum(), "Hermitage");
        hermitage.setHours("10-18");
        pc.save(kremlin);
        pc.save(hermitage);

        assertEquals(2, pc.findAll(Sight.class).size());
        // Found through the base class, the row with kind M still comes back as a Museum with its
        // hours.
        assertEquals("10-18", ((Museum) pc.findById(Sight.class, hermitage.getId())).getHours());
        assertEquals(1, pc.findAll(Museum.class).size());
    }

    @Test
    public void queryWithOnlyOrderByGetsTheDiscriminatorBeforeIt() {
        pc.save(sight(new Sight(), "B"));
        pc.save(sight(new Museum(), "A"));

        List<Sight> sights = pc.query(Sight.class, "order by sight.name");
        assertEquals("A", sights.get(0).getName());
        assertEquals("B", sights.get(1).getName());

        // The discriminator holds for both sides of an "or".
        List<Museum> museums = pc.query(Museum.class, "where museum.name = ? or museum.name = ?", "A", "B");
        assertEquals(1, museums.size());
    }

    @Test
    public void operationsOutsideASessionDoNothing() throws SQLException {
        // Written by JDBC, not by the ORM, with an explicit id of 1.
        jdbc.update("insert into region (id, name) values (1, 'Tatarstan')");
        Region region = pc.findById(Region.class, 1);
        pc.closeSession(Thread.currentThread().getId());

        Region other = new Region();
        other.setName("Kirov Oblast");
        pc.save(other);
        pc.remove(region);
        assertTrue(pc.findAll(Region.class).isEmpty());

        pc.openSession(Thread.currentThread().getId());
        // Reopening shows the effect: Tatarstan survived the remove, and Kirov Oblast was never
        // saved.
        assertEquals("Tatarstan", pc.findAll(Region.class).get(0).getName());
        assertEquals(1, pc.findAll(Region.class).size());
    }

    @Test(expected = OrmException.class)
    public void removeOfAMissingIdThrows() {
        // Fresh tables hold no city 42.
        pc.remove(City.class, 42);
    }

    private static Sight sight(Sight sight, String name) {
        sight.setName(name);
        return sight;
    }
}
