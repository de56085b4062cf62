/*
 * Walks the whole ORM once against a real database. It saves regions, a tag and cities through one
 * PersistentContext, reads them back through proxies, runs a string query and three Query builder
 * queries, then removes rows with cascades and checks what is left. Each step relies on the rows
 * the earlier ones wrote, so the order of the statements matters. It runs once per database of
 * OrmTestBase, on tables that the base creates before the test and drops after it.
 */
package ru.cyneza.geo.orm.example;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import ru.cyneza.geo.orm.PersistentContext;
import ru.cyneza.geo.orm.Query;
import ru.cyneza.geo.orm.RunnableQuery;
import ru.cyneza.geo.orm.restrictions.Restrictions;

/**
 * The README's example, run on PostgreSQL and MariaDB: mvn -B test -Dtest=OrmExampleTest
 */
public class OrmExampleTest extends OrmTestBase {

    public OrmExampleTest(String database, String defaultUrl, String timestamp) {
        super(database, defaultUrl, timestamp);
    }

    @Test
    public void example() throws Exception {
        DataSource ds = new DriverManagerDataSource(url, user, password);
        PersistentContext pc = PersistentContext.newInstance(new ExampleMapping().createConfiguration(), ds);
        // The session is keyed by the thread id and closed in finally, so a failed assertion does
        // not leave it open.
        Long session = Thread.currentThread().getId();
        pc.openSession(session);
        try {
            Region tatarstan = new Region();
            tatarstan.setName("Tatarstan");
            Region kirovOblast = new Region();
            kirovOblast.setName("Kirov Oblast");
            Tag river = new Tag();
            river.setName("river");
            // Saved before Kazan, which links to it.
            pc.save(river);

            City kazan = new City();
            kazan.setName("Kazan");
            // Month 0 is January in GregorianCalendar.
            kazan.setFounded(new GregorianCalendar(1005, 0, 1, 12, 0).getTime());
            kazan.setRegion(tatarstan);            // a new region is saved with the city
            kazan.setTags(Arrays.asList(river));   // link rows go to city_tag
            pc.save(kazan);
            City kukmor = new City();
            kukmor.setName("Kukmor");
            kukmor.setRegion(tatarstan);
            pc.save(kukmor);
            City kirov = new City();
            kirov.setName("Kirov");
            kirov.setRegion(kirovOblast);
            pc.save(kirov);

            // Found objects are generated proxies that load their associations on first access.
            City found = pc.findById(City.class, kazan.getId());
            assertEquals("Tatarstan", found.getRegion().getName());
            assertEquals("river", found.getTags().get(0).getName());
            // Kazan and Kukmor share tatarstan; counting them needs the lazy cities list to be
            // loaded.
            assertEquals(2, pc.findById(Region.class, tatarstan.getId()).getCities().size());
            assertEquals(3, pc.findAll(City.class).size());

            // query: the text after "select <columns> from city as city"
            List<City> ks = pc.query(City.class, "where city.name like ? order by city.name desc", "K%");
            assertEquals("Kukmor", ks.get(0).getName());

            // Query: criteria on a joined association, run through the mapper
            Query<City> query = new Query<City>(pc, City.class).join("region", "r")
                    .add(Restrictions.eq("r.name")).add(Restrictions.match("name")).asc("name");
            query.compile();
            RunnableQuery<City> run = query.createRunnable("Tatarstan", "K%");
            List<Object> inTatarstan = pc.getMapper().load(pc.getClassMetaData(run.getClazz()), run.getSql(),
                    run.getParameters());
            assertEquals(Arrays.asList("Kazan", "Kukmor"),
                    Arrays.asList(((City) inTatarstan.get(0)).getName(), ((City) inTatarstan.get(1)).getName()));
            // A join after a join starts from the first one: the cities of Kukmor's region, and the
            // regions with a city tagged "river".
            Query<City> neighbours = new Query<City>(pc, City.class).join("region", "r").join("r", "cities", "c")
                    .add(Restrictions.eq("c.name")).asc("name");
            neighbours.compile();
            run = neighbours.createRunnable("Kukmor");
            assertEquals(2, pc.getMapper().load(pc.getClassMetaData(City.class), run.getSql(), run.getParameters()).size());
            // Only Tatarstan has a city (Kazan) with the river tag, so one region comes back.
            Query<Region> byTag = new Query<Region>(pc, Region.class).join("cities", "c").join("c", "tags", "t")
                    .add(Restrictions.eq("t.name"));
            byTag.compile();
            RunnableQuery<Region> tagged = byTag.createRunnable("river");
            assertEquals(1, pc.getMapper().load(pc.getClassMetaData(Region.class), tagged.getSql(),
                    tagged.getParameters()).size());

            pc.remove(found);                              // with its city_tag rows
            pc.remove(Region.class, tatarstan.getId());    // with its cities (DELETE cascade)
            // Kirov is the one city left; the region Kirov Oblast and the tag remain too, until
            // the tables are dropped.
            assertEquals("Kirov", pc.findAll(City.class).get(0).getName());
            assertEquals(1, pc.findAll(City.class).size());
        } finally {
            pc.closeSession(session);
        }
    }
}
