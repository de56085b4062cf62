/*
 * Supplies test fixtures: temporary Derby database paths, data sources, JPA EntityManagerFactory
 * instances and shapefile samples copied from classpath resources. Each temp path and factory
 * created here is recorded in one of two static lists. A JVM shutdown hook registered in a static
 * block closes the factories that are still open and then deletes the recorded paths. Sample
 * databases are unpacked from a zip resource into a fresh temp path. Empty databases get their
 * schema from Hibernate's hbm2ddl update when a factory is built over them.
 */
package ru.cyneza.geo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.sql.DataSource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Ignore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import ru.cyneza.utils.IO;
import ru.cyneza.utils.ZipUtils;

@Ignore
public class TestUtils {

	public static final Logger logger = LoggerFactory.getLogger(TestUtils.class);
	/**
	 * Paths recorded here are deleted by shutdownProcess at JVM exit; both shapefile and database
	 * locations land here.
	 */
	private static final List<File> tmpDirectories;
	private static final List<EntityManagerFactory> emfs;
	static {
		tmpDirectories = new ArrayList<File>();
		emfs = new ArrayList<EntityManagerFactory>();
	}

	/**
	 * Registers the directory before copying, so even a partly filled one is removed at exit; any
	 * missing or failed file is logged and gives null instead of an exception.
	 */
	public static File getShpSamplesDirectory(String shpName) {
		File result = IO.createTempDir("geo.test.", ".shp");
		tmpDirectories.add(result);
		String dirPath = result.getAbsolutePath();
		try {
			copyToDir(shpName + ".shp", dirPath);
			copyToDir(shpName + ".dbf", dirPath);
			copyToDir(shpName + ".shx", dirPath);
			return result;
		} catch (FileNotFoundException e) {
			logger.error("File not found", e);
		} catch (IOException e) {
			logger.error("IOException", e);
		}
		return null;
	}

	/**
	 * The path is recorded before Derby or Hibernate uses it, so it is cleaned at exit whatever
	 * happens afterwards.
	 */
	public static String getTempDirForDb() {
		File directory = IO.generateTempFile("geoTest", ".DB");
		tmpDirectories.add(directory);
		return directory.getAbsolutePath();
	}

	private static String DERBY_DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";

	public static DataSource createTempDbDataSourceAndCreateSchema() {
		String path = getTempDirForDb();
		// Opening and closing a factory makes Hibernate create the database (create=true) and its
		// tables (hbm2ddl update), so the URL below can omit create=true.
		EntityManagerFactory entityManagerFactory = createEntityManagerFactory(path);
		entityManagerFactory.close();
		DriverManagerDataSource dataSource = new DriverManagerDataSource();
		dataSource.setDriverClassName(DERBY_DRIVER);
		dataSource.setUrl(String.format("jdbc:derby:%s", path));
		return dataSource;
	}

	public static DataSource createTempDbDataSource() {
                String path = getTempDirForDb();
                logger.debug("Temp dir: {}",path);
		DriverManagerDataSource dataSource = new DriverManagerDataSource();
		dataSource.setDriverClassName(DERBY_DRIVER);
		// Derby creates an empty database on first connection; no tables are made here.
		dataSource.setUrl(String.format("jdbc:derby:%s;create=true", path));
		return dataSource;
	}

	private static String RESOURCE_SAMPLE_DB = "sampledb.zip";

	static {
		// At JVM exit, factories are closed before the directories are deleted.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				TestUtils.shutdownProcess();
			};
		});
	}

	public static String createSampleDb() {
		return createSampleDb(RESOURCE_SAMPLE_DB);
	}

	public static String createSampleDb(String resourceName) {
		// A name without a leading slash resolves inside this class's package; a missing resource
		// yields a null stream.
		return createSampleDb(TestUtils.class.getResourceAsStream(resourceName));
	}

	public static String createSampleDb(InputStream zipStream) {
		String databasePath = getTempDirForDb();
		try {
			// Failure is rethrown unchecked; the temp path was already recorded for deletion.
			ZipUtils.unZip(zipStream, databasePath);
			return databasePath;
		} catch (IOException e) {
			throw new RuntimeException("Cant unzip sample db", e);
		}
	}

	public static DataSource createSampleDbDataSource() {
		String path = createSampleDb();
		DriverManagerDataSource dataSource = new DriverManagerDataSource();
		dataSource.setDriverClassName(DERBY_DRIVER);
		// No create=true, so the unpacked directory itself must already be a Derby database.
		dataSource.setUrl(String.format("jdbc:derby:%s", path));
		return dataSource;
	}

	public static EntityManagerFactory createEntityManagerFactory(String databasePath) {
		return createEntityManagerFactory(databasePath, "geo");
	}

	public static EntityManagerFactory createEntityManagerFactory(String databasePath, String unitName) {
		Map<String, String> params = new HashMap<String, String>();
		// With create=true and hbm2ddl update, a missing database is created and tables are added
		// to match mapped entities without dropping existing data.
		params.put("hibernate.connection.url", "jdbc:derby:" + databasePath + ";create=true");

		params.put("hibernate.hbm2ddl.auto", "update");
		EntityManagerFactory emf = Persistence.createEntityManagerFactory(unitName, params);
		// Recorded so the shutdown hook closes it if the caller never does.
		emfs.add(emf);
		return emf;
	}

	public static EntityManagerFactory createEMFForSampleDb() {
		return createEntityManagerFactory(createSampleDb());
	}

	public static EntityManagerFactory createEMFForSampleDb(String unitName) {
		return createEntityManagerFactory(createSampleDb(), unitName);
	}

	public static EntityManagerFactory createEMFForTempDb() {
		return createEMFForTempDb("geo");
	}

	public static EntityManagerFactory createEMFForTempDb(String unitName) {
		return createEntityManagerFactory(getTempDirForDb(), unitName);
	}

	private static void copyToDir(String resourceName, String pathDir) throws FileNotFoundException, IOException {
		InputStream inputStream = TestUtils.class.getResourceAsStream(resourceName);
		// An absent resource surfaces as FileNotFoundException, which getShpSamplesDirectory turns
		// into a null result.
		if (inputStream == null) {
			throw new FileNotFoundException(resourceName);
		}
		BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(IO.combinePaths(
			pathDir, resourceName)));
		IOUtils.copy(inputStream, bufferedOutputStream);
		inputStream.close();
		bufferedOutputStream.close();
	}

	public static File copyResourceToTmpFile(InputStream resource) {
		File file = IO.generateTempFile("geo.resource.", "");
		// The copy is removed at JVM exit without being added to tmpDirectories.
		file.deleteOnExit();
		try {
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
			IOUtils.copy(resource, bufferedOutputStream);
			resource.close();
			bufferedOutputStream.close();
			return file;
		} catch (Throwable t) {
			// Every failure, Errors included, is wrapped unchecked, so callers need no try block.
			throw new RuntimeException("Can`t copy resource to tmp file", t);
		}
	}

	private static void shutdownProcess() {
		// Only factories still open are closed, so ones a test already closed are skipped.
		for (EntityManagerFactory em : emfs) {
			if (em.isOpen()) {
				em.close();
			}
		}
		for (File db : tmpDirectories) {
			try {
				FileUtils.deleteDirectory(db);
			} catch (IOException e) {
				// A failed delete is only logged, and the loop goes on to the other paths.
				logger.error("Can`t delete database", e);
			}
		}
	}

}
