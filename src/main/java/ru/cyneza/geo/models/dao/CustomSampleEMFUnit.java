package ru.cyneza.geo.models.dao;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.hibernate.ejb.Ejb3Configuration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import ru.cyneza.geo.TestUtils;

/**
 * Holds one static factory over an unpacked sample Derby database. Each init call replaces it.
 */
public class CustomSampleEMFUnit {

	private static final Logger logger = LoggerFactory.getLogger(SampleEMFUnit.class);

	protected static EntityManagerFactory entityManagerFactory;

	/** System property holding the boot password of a caller's (encrypted) sample database. */
	public static final String BOOT_PASSWORD_PROPERTY = "4geo.sampledb.bootPassword";

	public static void init() {
		init(TestUtils.createSampleDbDataSource());
	}

	public static void init(InputStream dbStream) {
		// getResourceAsStream returns null for a missing resource, so fail here with a clear
		// message.
		if (dbStream == null) {
			throw new IllegalArgumentException("Can`t create CustomSampleEMFUnit because configured dbStream is null");
		}
		init(initCustomDbDataSource(dbStream));
	}

	/**
	 * hbm2ddl update adjusts the unpacked database's tables to the "geo" unit's mappings before
	 * the factory is built.
	 */
	private static void init(DataSource dataSource) {
		Ejb3Configuration configuration = new Ejb3Configuration();

		Map<String, String> confMap = new HashMap<String, String>();
		confMap.put("hibernate.hbm2ddl.auto", "update");
		confMap.put("hibernate.dialect", "org.hibernate.dialect.DerbyDialect");
		configuration.configure("geo", confMap);

		configuration.setDataSource(dataSource);
		entityManagerFactory = configuration.buildEntityManagerFactory();
	}

	private static DataSource initCustomDbDataSource(InputStream dbStream) {

		String path = TestUtils.createSampleDb(dbStream);
		// The database lies in the "gis" subdirectory of the unpacked archive. The boot password of
		// an encrypted one is the setting BOOT_PASSWORD_PROPERTY.
		String url = "jdbc:derby:" + path + "/gis" + ";bootPassword=" + System.getProperty(BOOT_PASSWORD_PROPERTY, "");
		// the boot password is left out of the log
		logger.info("DataSource url [" + "jdbc:derby:" + path + "/gis" + "]");

		DriverManagerDataSource dataSource = new DriverManagerDataSource();
		dataSource.setDriverClassName("org.apache.derby.jdbc.EmbeddedDriver");

		dataSource.setUrl(url);
		return dataSource;
	}
}
