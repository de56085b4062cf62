/*
 * Tapestry IoC module that wires the persistence layer from Configuration values. buildDatasource
 * makes a Hikari pool. buildEntityManagerFactory puts a Hibernate JPA factory over that pool,
 * using the entity classes it finds by scanning, and each thread gets its own EntityManager from
 * that factory. The DAO factory is built once at startup from scanned Dao classes. The per-thread
 * DaoManager and DaoManagerServer both work on the thread's EntityManager and the shared
 * LuceneInteractor, and register thread-cleanup listeners so they are closed when Tapestry cleans
 * up the request thread.
 */
package ru.cyneza.geo.web;

import com.googlecode.daosupport.DefaultPersistenceUnitInfo;
import com.googlecode.daosupport.dao.Dao;
import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.daosupport.dao.DaoManagerCreator;
import com.googlecode.daosupport.dao.DaoManagerCreatorHibernate;
import com.googlecode.daosupport.dao.DaoManagerFactory;
import com.googlecode.daosupport.dao.DaoManagerListener;
import com.googlecode.daosupport.dao.hibernate.DaoManagerHibernateFactory;
import com.googlecode.lightstack.log.LoggerFactory;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Embeddable;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.MappedSuperclass;
import javax.persistence.spi.PersistenceProvider;
import javax.sql.DataSource;

import name.xibyte.jsconfiguration.Configuration;
import name.xibyte.jsconfiguration.Property;

import org.apache.commons.lang.ClassUtils;
import org.apache.tapestry5.ioc.ScopeConstants;
import org.apache.tapestry5.ioc.ServiceBinder;
import org.apache.tapestry5.ioc.annotations.EagerLoad;
import org.apache.tapestry5.ioc.annotations.Scope;
import org.apache.tapestry5.ioc.annotations.ServiceId;
import org.apache.tapestry5.ioc.services.ClassNameLocator;
import org.apache.tapestry5.ioc.services.PerthreadManager;
import org.apache.tapestry5.ioc.services.ThreadCleanupListener;
import org.hibernate.ejb.HibernatePersistence;
import org.slf4j.Logger;

import ru.cyneza.geo.dao.DaoManagerServer;
import ru.cyneza.geo.dao.ejb3.EJB3LuceneOrganizationDao;
import ru.cyneza.geo.dao.ejb3.Ejb3DaoManagerServer;
import ru.cyneza.geo.search.LuceneInteractor;

/**
 * Модуль для инициализации dao объектов
 * 
 */
public class DaoModule {
	private static final Logger logger = LoggerFactory.make();
	/**
	 * Pool size used when database.maxActive is absent, or when the configured minimum idle is
	 * larger than the configured maximum.
	 */
	private final static int DEFAULT_MAX_ACTIVE = 20;
	private final static int DEFAULT_MIN_IDLE = 5;
	/**
	 * Connection timeout in milliseconds, used when database.maxWait is absent.
	 */
	private final static int DEFAULT_MAX_WAIT = 3000;

	public static void bind(ServiceBinder binder) {
		// Any service that asks for a DaoManagerCreator receives the Hibernate implementation.
		binder.bind(DaoManagerCreator.class, DaoManagerCreatorHibernate.class);
	}

	/**
	 * Создание pool'а для соединения с базой
	 * 
	 * @param conf
	 * @return
	 * @throws IOException
	 */
	public static DataSource buildDatasource(Configuration conf) throws IOException {
		HikariConfig config = new HikariConfig();
		// get is used for the required keys; the optional pool settings below use find, which the
		// null checks treat as returning null for a missing key.
		config.setDataSourceClassName(conf.get(String.class, "database.dataSourceClassName"));
		config.addDataSourceProperty("serverName", conf.get(String.class, "database.serverName"));
		config.addDataSourceProperty("databaseName", conf.get(String.class, "database.databaseName"));
		config.addDataSourceProperty("user", conf.get(String.class, "database.username"));
		config.addDataSourceProperty("password", conf.get(String.class, "database.password"));

		Integer maxActive = conf.find(Integer.class, "database.maxActive");
		if (maxActive == null) {
			maxActive = DEFAULT_MAX_ACTIVE;
		}

		Integer minimumIdle = conf.find(Integer.class, "database.minimumIdle");
		if (minimumIdle == null) {
			minimumIdle = DEFAULT_MIN_IDLE;
		}

		Integer maxWait = conf.find(Integer.class, "database.maxWait");
		if (maxWait == null) {
			maxWait = DEFAULT_MAX_WAIT;
		}

		// Проверка на совместимость настроек
		if (minimumIdle > maxActive) {
			// Both values fall back to the defaults together, not just the offending one:
			// maxActive=3 with minimumIdle=5 gives a pool of 20 with 5 idle. Equal values, such as
			// 10 and 10, pass unchanged.
			config.setMaximumPoolSize(DEFAULT_MAX_ACTIVE);
			config.setMinimumIdle(DEFAULT_MIN_IDLE);
		} else {
			config.setMaximumPoolSize(maxActive);
			config.setMinimumIdle(minimumIdle);
		}

		// Hikari's connectionTimeout is in milliseconds, so database.maxWait is read as
		// milliseconds too.
		config.setConnectionTimeout(maxWait);

		return new HikariDataSource(config);
	}

	/**
	 * EntityManager создается в каждом потоке (perthread). Используется для JPA/Hibernate
	 * 
	 * @param emf
	 * @return
	 */
	@Scope(ScopeConstants.PERTHREAD)
	public static EntityManager buildEntityManager(EntityManagerFactory emf) {
		// Per-thread scope gives each request thread its own EntityManager, and that instance is
		// what buildDaoManager and buildDaoManagerServer receive.
		return emf.createEntityManager();
	}

	/**
	 * Создание основной фабрики для EntityManager'ов. Настроечный файл:
	 * jpa.packages: 1) Набор строк путей с указанием пакетов, в которых находятся jpa сущности. 2) Если в конце
	 * стоит ".*", то ищутся пакеты со всеми подпакетами
	 * 
	 * jpa.props - свойства для hibernate
	 * 
	 * jpa.unitName - имя persistence unit,
	 * 
	 * @param classNameLocator
	 * @param conf
	 * @param dataSource
	 * @return
	 * @throws ClassNotFoundException
	 */
	public static EntityManagerFactory buildEntityManagerFactory(final ClassNameLocator classNameLocator,
			final Configuration conf, final DataSource dataSource) throws ClassNotFoundException {
		HibernatePersistence persistence = new HibernatePersistence();

		DefaultPersistenceUnitInfo pui = new DefaultPersistenceUnitInfo();

		for (String p : conf.get(String[].class, "jpa.packages")) {
			String packagePart;
			boolean onlyTop = false;
			// An entry ending in .* keeps every class under the package, subpackages included; any
			// other entry keeps only classes whose package is exactly that name. So 'ru.a.model'
			// skips ru.a.model.sub.X, while 'ru.a.model.*' keeps it.
			if (p.endsWith(".*")) {
				packagePart = p.substring(0, p.length() - 2);
			} else {
				packagePart = p;
				onlyTop = true;
			}

			// The locator also returns classes from subpackages, which is why entries without .*
			// need the exact-package filter below.
			Collection<String> classNames = classNameLocator.locateClassNames(packagePart);

			for (String className : classNames) {
				String packageName = ClassUtils.getPackageName(className);
				if (onlyTop) {
					if (!packageName.equals(packagePart)) {
						continue;
					}
				}

				// Loads and initializes each scanned class. A class that can't be found aborts the
				// whole factory build with ClassNotFoundException, unlike the DAO scan below,
				// which logs such classes and skips them.
				Class<?> clazz = Class.forName(className);

				// Only classes with one of these three JPA annotations become managed classes;
				// other classes in the same packages are ignored.
				if (clazz.isAnnotationPresent(Entity.class) || clazz.isAnnotationPresent(MappedSuperclass.class)
						|| clazz.isAnnotationPresent(Embeddable.class)) {
					logger.debug("Add class to persistence module: {}", className);
					pui.addManagedClassName(className);
				}
			}
		}

		// Every child of jpa.props is passed to Hibernate as a string property under its own name.
		for (Property prop : conf.getProperties("jpa.props")) {
			String propValue = conf.get(String.class, "jpa.props", prop);
			pui.addProperty(prop.getName(), propValue);
		}

		// The Hikari pool built above supplies the connections, as the non-JTA data source.
		pui.setNonJtaDataSource(dataSource);

		pui.setPersistenceUnitName(conf.get(String.class, "jpa.unitName"));

		// Bootstraps Hibernate directly from the unit info built in code, with an empty map of
		// extra properties.
		return ((PersistenceProvider) persistence).createContainerEntityManagerFactory(pui,
				new HashMap<String, String>());
	}

	/**
	 * Создание фабрики для DAO-объектов
	 * 
	 * @param classNameLocator
	 * @param conf
	 * @return
	 * @throws ClassNotFoundException
	 */
	@EagerLoad
	public static DaoManagerFactory buildDaoManagerFactory(ClassNameLocator classNameLocator, Configuration conf)
			throws ClassNotFoundException {
		// Built at registry startup because of @EagerLoad. A set, so a class found under
		// overlapping packages such as 'a' and 'a.b' is registered once.
		Set<String> daoImpls = new HashSet<String>();

		for (String p : conf.get(String[].class, "dao.packages")) {
			Collection<String> classNames = classNameLocator.locateClassNames(p);

			for (String className : classNames) {
				try {
					// A NoClassDefFoundError, which a class with missing dependencies can raise,
					// is logged and the class is skipped; ClassNotFoundException still propagates.
					Class<?> clazz = Class.forName(className);
					// Only concrete classes implementing Dao are kept; interfaces and abstract
					// bases in the same packages are dropped.
					if (!clazz.isInterface() && !Modifier.isAbstract(clazz.getModifiers())
							&& Dao.class.isAssignableFrom(clazz)) {
						daoImpls.add(className);
					}
				} catch (NoClassDefFoundError e) {
					logger.error("Class not found exception for class with name: " + className);
				}
			}
		}

		return new DaoManagerHibernateFactory(daoImpls);
	}

	/**
	 * DaoManager создается в каждом потоке (perthread)
	 * 
	 * @param dmf
	 * @param em
	 * @param indexInteractor
	 * @param perthreadManager
	 * @return
	 */
	@ServiceId("daoManager")
	@Scope(ScopeConstants.PERTHREAD)
	public static DaoManager buildDaoManager(DaoManagerFactory dmf, EntityManager em,
			final LuceneInteractor indexInteractor, PerthreadManager perthreadManager) {
		// Each thread builds its own DaoManager over its own EntityManager, from the one factory
		// built at startup.
		final DaoManager daoManager = dmf.createDaoManager(em);

		daoManager.addListener(new DaoManagerListener() {
			public void daoCreated(Dao<?, ?> dao) {
				// Every DAO the manager creates that is an EJB3LuceneOrganizationDao, subclasses
				// included, gets the shared LuceneInteractor at creation.
				if (EJB3LuceneOrganizationDao.class.isAssignableFrom(dao.getClass())) {
					EJB3LuceneOrganizationDao orgDao = EJB3LuceneOrganizationDao.class.cast(dao);
					orgDao.setIndexInteractor(indexInteractor);
				}
			}
		});

		ThreadCleanupListener cleanupListener = new ThreadCleanupListener() {
			public void threadDidCleanup() {
				daoManager.close();
			}
		};

		// Closing on thread cleanup ties the manager's life to one request thread.
		perthreadManager.addThreadCleanupListener(cleanupListener);

		return daoManager;
	}

	/**
	 * Создание объекта для взаимодействия с LuceneService
	 * 
	 * @param conf
	 * @return
	 */
	public LuceneInteractor buildIndexInteractor(Configuration conf) {
		// Default singleton scope, so the one interactor built here is handed to the DAO managers
		// of every thread. A missing paths.index key gives a null path.
		String path = conf.find(String.class, "paths.index");
		LuceneInteractor service = new LuceneInteractor(path);
		service.setIndexUpdate(false);
		return service;
	}

	/**
	 * The server's DAO manager over the thread's EntityManager, one per thread. It never commits
	 * on its own: a request keeps its changes only by calling commit. It is closed when Tapestry
	 * cleans up the thread.
	 */
	@Scope(ScopeConstants.PERTHREAD)
	public static DaoManagerServer buildDaoManagerServer(EntityManager em, LuceneInteractor indexInteractor,
			PerthreadManager perthreadManager) {
		// Takes the same per-thread EntityManager as buildDaoManager, so within one thread both
		// managers work on the same persistence context.
		final Ejb3DaoManagerServer daoManagerServer = new Ejb3DaoManagerServer(em, indexInteractor);
		daoManagerServer.setCommitOnClose(false);
		perthreadManager.addThreadCleanupListener(new ThreadCleanupListener() {
			public void threadDidCleanup() {
				daoManagerServer.close();
			}
		});
		return daoManagerServer;
	}
}
