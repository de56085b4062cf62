/*
 * Builds one static Hibernate EntityManagerFactory over a new empty temporary Derby database,
 * using the persistence unit named by unitName. init must run before anything reads
 * entityManagerFactory, and close releases it. Each init call replaces the field with a factory
 * over another new database.
 */
package ru.cyneza.geo.models.dao;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.hibernate.ejb.Ejb3Configuration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.cyneza.geo.TestUtils;

public class CustomTempEMFUnit {

	private static final Logger logger = LoggerFactory.getLogger(CustomTempEMFUnit.class);

	/**
	 * Read when init configures Hibernate, so a subclass must change it before init runs.
	 */
	protected static String unitName = "geo";
	protected static EntityManagerFactory entityManagerFactory;

	public static void init() {
		init(TestUtils.createTempDbDataSource());
	}

	private static void init(DataSource dataSource) {
		Ejb3Configuration configuration = new Ejb3Configuration();

		logger.info("Unit name: {}", unitName);
		Map<String, String> confMap = new HashMap<String, String>();
		// Creates the tables in the empty database, which the data source opens with create=true.
		confMap.put("hibernate.hbm2ddl.auto", "update");
		confMap.put("hibernate.connection.driver_class", "org.apache.derby.jdbc.EmbeddedDriver");
		confMap.put("hibernate.dialect", "org.hibernate.dialect.DerbyDialect");
		confMap.put("hibernate.cache.use_second_level_cache", "false");
		confMap.put("hibernate.cache.use_query_cache", "false");
		confMap.put("hibernate.show_sql", "true");
		configuration.configure(unitName, confMap);

		configuration.setDataSource(dataSource);
		entityManagerFactory = configuration.buildEntityManagerFactory();
	}

	public static void close() {
		System.out.println("close");
		// Throws NullPointerException if init never ran.
		entityManagerFactory.close();
	}

}
