/*
 * Parameterized base class. databases() yields one row per database, and JUnit builds each
 * subclass once per row, passing the name, the default URL and the SQL type for timestamp columns.
 * The constructor resolves the URL through setting(); createTables() rebuilds the example schema
 * before every test, and dropTables() removes it after.
 */
package ru.cyneza.geo.orm.example;

import java.util.Arrays;
import java.util.Collection;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Runs each test on PostgreSQL and on MariaDB, database orm on 127.0.0.1. URL, user and password
 * come from the system properties orm.postgresql.url, orm.mariadb.url, orm.user, orm.password or the
 * environment variables ORM_POSTGRESQL_URL, ORM_MARIADB_URL, ORM_USER, ORM_PASSWORD. The example's
 * tables are created before each test and dropped after it.
 */
@RunWith(Parameterized.class)
public abstract class OrmTestBase {
    /**
     * Referencing tables come before the ones they reference (city_tag before tag and city, city
     * before region), so drops never hit a foreign key.
     */
    private static final String[] TABLES = {"city_tag", "tag", "city", "region", "sight"};

    protected final String url;
    protected final String user = setting("orm.user", "cyneza");
    protected final String password = setting("orm.password", "cyneza");
    protected DataSource dataSource;
    protected JdbcTemplate jdbc;
    private final String timestamp;

    @Parameters(name = "{0}")
    public static Collection<Object[]> databases() {
        // datetime(3) gives MariaDB millisecond precision; plain timestamp keeps at least that on
        // PostgreSQL.
        return Arrays.asList(new Object[][] {
                {"postgresql", "jdbc:postgresql://127.0.0.1:5432/orm", "timestamp"},
                {"mariadb", "jdbc:mariadb://127.0.0.1:3306/orm", "datetime(3)"}});
    }

    protected OrmTestBase(String database, String defaultUrl, String timestamp) {
        this.url = setting("orm." + database + ".url", defaultUrl);
        this.timestamp = timestamp;
    }

    private static String setting(String property, String defaultValue) {
        // Example: orm.user becomes ORM_USER. A system property wins over the environment
        // variable, which wins over the default.
        String env = System.getenv(property.toUpperCase().replace('.', '_'));
        return System.getProperty(property, env != null ? env : defaultValue);
    }

    @Before
    public void createTables() {
        dataSource = new DriverManagerDataSource(url, user, password);
        jdbc = new JdbcTemplate(dataSource);
        // Dropping first clears tables left behind by an earlier broken run.
        dropTables();
        // Tables are created in the reverse of the drop order, so each foreign key's target
        // already exists.
        jdbc.execute("create table region (id bigint primary key, name varchar(100))");
        jdbc.execute("create table city (id bigint primary key, name varchar(100), founded " + timestamp
                + ", region_id bigint, foreign key (region_id) references region (id))");
        jdbc.execute("create table tag (id bigint primary key, name varchar(100))");
        jdbc.execute("create table city_tag (city_id bigint not null, tag_id bigint not null,"
                + " foreign key (city_id) references city (id), foreign key (tag_id) references tag (id))");
        // kind is the discriminator column and must be set on every row.
        jdbc.execute("create table sight (id bigint primary key, kind varchar(10) not null, name varchar(100),"
                + " hours varchar(100))");
    }

    @After
    public void dropTables() {
        for (String table : TABLES)
            jdbc.execute("drop table if exists " + table);
    }
}
