/*
 * Builds one region's client data in two stages inside a single session on the PostgreSQL main
 * database. copyGeometry hands GeometryCopierV2 the parsed region, the result file, the data
 * source, the entity manager and the catalog name, then runs it. compileAdvertisments rebuilds the
 * SQLite target and feeds each organization's active positions through
 * AdvertismentPositionCompiler. Both JPA units come from createEntityManagerFactory over the
 * entity packages named in AssemblerConst, and main closes the source session whether the stages
 * succeed or fail.
 */
package ru.cyneza.geo.assembler;

import com.vividsolutions.jts.io.WKTReader;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.persistence.Embeddable;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.MappedSuperclass;
import javax.sql.DataSource;

import org.apache.tapestry5.ioc.internal.services.ClassNameLocatorImpl;
import org.apache.tapestry5.ioc.internal.services.ClasspathURLConverterImpl;
import org.apache.tapestry5.ioc.services.ClassNameLocator;
import org.hibernate.ejb.HibernatePersistence;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import com.googlecode.daosupport.DefaultPersistenceUnitInfo;

import ru.cyneza.geo.assembler.copiers.GeometryAssemblerBounds;
import ru.cyneza.geo.assembler.copiers.GeometryCopierV2;
import ru.cyneza.geo.assembler.copiers.advertisment.AdvertismentPositionCompiler;
import ru.cyneza.geo.assembler.copiers.advertisment.OrganizationSplashBanner;
import ru.cyneza.geo.assembler.copiers.descriptor.DefaultTableDescriptor;
import ru.cyneza.geo.assembler.utils.AssemblerConst;
import ru.cyneza.geo.assembler.utils.AssemblyFileSaver;
import ru.cyneza.geo.assembler.utils.SQLiteDialect;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.advertisment.AdvertismentOrder;
import ru.cyneza.geo.models.advertisment.position.AdvertismentPosition;
import ru.cyneza.geo.utils.GisUtils;

/**
 * The assembler: builds the data of one region for the desktop client. It exports the map layers
 * of the main database into a geometry file (with its .tree index), then compiles the adverts of
 * the organizations with active orders into a fresh SQLite database, with the banner files beside
 * it. Settings: {@link AssemblerConst}.
 */
public class Assembler {

    private static final Logger LOGGER = LoggerFactory.getLogger(Assembler.class);

    /**
     * Passed both to the advert table creation and to the compiler, so the tables and the compiled
     * rows use the same layout.
     */
    private static final boolean LEGACY_SUPPORT = false;

    public static void main(String[] args) throws Exception {
        AssemblerConst settings = AssemblerConst.INSTANCE;
        // mkdirs answers false when the folder already exists, so its result is ignored; the
        // default geometry, SQLite and files locations all lie under this folder.
        settings.getResultDirectory().mkdirs();

        DriverManagerDataSource source = new DriverManagerDataSource(settings.getSourceUrl(), settings.getSourceUser(),
                settings.getSourcePassword());
        source.setDriverClassName("org.postgresql.Driver");
        // The Hibernate settings of the source unit come from the "assembler.source.jpa." keys of
        // the settings, with the prefix stripped.
        EntityManagerFactory sourceEmf = createEntityManagerFactory("assembler-source", source, settings.getSourceJpaProperties());
        try {
            EntityManager sourceEm = sourceEmf.createEntityManager();
            // The main database is only read, in one transaction (PostgreSQL reads large objects only
            // in a transaction) that is rolled back at the end.
            sourceEm.getTransaction().begin();
            try {
                copyGeometry(settings, source, sourceEm);
                compileAdvertisments(settings, sourceEm);
            } finally {
                sourceEm.getTransaction().rollback();
                sourceEm.close();
            }
        } finally {
            // The factory is closed in the outer finally, so it is released even when
            // createEntityManager or begin throws.
            sourceEmf.close();
        }
    }

    private static void copyGeometry(AssemblerConst settings, DataSource source, EntityManager sourceEm) throws Exception {
        GeometryCopierV2 copier = new GeometryCopierV2();
        // The region WKT is parsed with the GisUtils geometry factory; malformed WKT throws a
        // ParseException before the copier is run.
        copier.setBounds(new GeometryAssemblerBounds(new WKTReader(GisUtils.getGeometryFactory()).read(settings.getRegion())));
        copier.setResultFile(settings.getGeometryFile());
        copier.setGeometryDataSource(source);
        copier.setEmFrom(sourceEm);
        // A connection is taken only to read the catalog name and is closed at once;
        // DriverManagerDataSource opens a new physical connection on every call.
        Connection connection = source.getConnection();
        try {
            copier.setCatalogFrom(connection.getCatalog());
        } finally {
            connection.close();
        }
        copier.run();
    }

    private static void compileAdvertisments(AssemblerConst settings, EntityManager sourceEm) throws ClassNotFoundException {
        String targetUrl = settings.getTargetUrl();
        // Only a file URL is deleted. Any other target URL is used as it stands, and the result of
        // delete is ignored when the file does not exist.
        if (targetUrl.startsWith("jdbc:sqlite:")) {
            // The tables are created anew, so the database must not hold them yet.
            new File(targetUrl.substring("jdbc:sqlite:".length())).delete();
        }
        DriverManagerDataSource target = new DriverManagerDataSource(targetUrl);
        target.setDriverClassName("org.sqlite.JDBC");
        Properties targetJpa = new Properties();
        targetJpa.setProperty("hibernate.dialect", SQLiteDialect.class.getName());
        // With create, Hibernate builds every entity table when the factory is made; the
        // second-level and query caches are off for this unit.
        targetJpa.setProperty("hibernate.hbm2ddl.auto", "create");
        targetJpa.setProperty("hibernate.id.new_generator_mappings", "true");
        targetJpa.setProperty("hibernate.cache.use_second_level_cache", "false");
        targetJpa.setProperty("hibernate.cache.use_query_cache", "false");
        EntityManagerFactory targetEmf = createEntityManagerFactory("assembler-target", target, targetJpa);
        EntityManager targetEm = targetEmf.createEntityManager();
        try {
            JdbcTemplate jt = new JdbcTemplate(target);
            // The advert tables are created through plain JDBC on the same data source, after
            // Hibernate has built its schema during createEntityManagerFactory.
            AdvertismentPositionCompiler.createAdvertismentTables(jt, LEGACY_SUPPORT);
            // Banner and image files go into the files folder and are referred to by paths that
            // start with that folder's name and a slash, so they are relative to the result
            // folder; e.g. a folder named files gives "files/<sha1>.png".
            AdvertismentPositionCompiler compiler = new AdvertismentPositionCompiler(
                    new AssemblyFileSaver(settings.getFilesDirectory(), settings.getFilesDirectory().getName() + "/"), targetEm, jt,
                    LEGACY_SUPPORT, new ArrayList<DefaultTableDescriptor>());

            List<OrganizationSplashBanner> splashBanners = new ArrayList<OrganizationSplashBanner>();
            // findActivePositions keeps the query order, so organizations come in ascending id
            // order, each with its positions in id order.
            for (Map.Entry<Organization, List<AdvertismentPosition>> entry : findActivePositions(sourceEm, new Date()).entrySet()) {
                Organization organization = entry.getKey();
                // begin, compile for each position, buildSplashBanner and commit form one unit per
                // organization. Any exception rolls back both the open target transaction and the
                // compiler, and the loop continues with the next organization, so one failing
                // organization does not stop the others.
                compiler.begin(organization);
                try {
                    for (AdvertismentPosition position : entry.getValue()) {
                        compiler.compile(organization, position);
                    }
                    OrganizationSplashBanner splashBanner = compiler.buildSplashBanner();
                    if (splashBanner != null) {
                        splashBanners.add(splashBanner);
                    }
                    LOGGER.info("Compiled {}", compiler.commit());
                } catch (Exception e) {
                    LOGGER.error("Advertisment of organization #" + organization.getId() + " is left out: " + e.getMessage(), e);
                    // The failing step may already have ended the transaction, and JPA throws
                    // IllegalStateException when an inactive transaction is rolled back.
                    if (targetEm.getTransaction().isActive()) {
                        targetEm.getTransaction().rollback();
                    }
                    compiler.rollback();
                }
            }
            // Reached only when the loop completes; the finally below still closes the entity
            // manager and the factory if anything outside the per-organization try throws.
            compiler.close();
            LOGGER.info("Splash banners: {}", splashBanners);
        } finally {
            targetEm.close();
            targetEmf.close();
        }
    }

    /**
     * The positions of the orders active at the moment, by organization.
     */
    static Map<Organization, List<AdvertismentPosition>> findActivePositions(EntityManager em, Date moment) {
        // An order counts when it is ACTIVE and moment lies between startAt and endAt, both ends
        // included; e.g. an order whose endAt equals moment is still taken.
        List<?> positions = em.createQuery("select p from AdvertismentPosition p where p.order.status = :status"
                + " and p.order.startAt <= :moment and p.order.endAt >= :moment order by p.order.organization.id, p.id")
                .setParameter("status", AdvertismentOrder.Status.ACTIVE).setParameter("moment", moment).getResultList();
        // LinkedHashMap keeps first-seen order, which the query sorting makes ascending
        // organization id. Grouping relies on one entity manager returning a single Organization
        // instance per row, so each organization maps to one key. No matching rows give an empty
        // map.
        Map<Organization, List<AdvertismentPosition>> result = new LinkedHashMap<Organization, List<AdvertismentPosition>>();
        for (Object p : positions) {
            AdvertismentPosition position = (AdvertismentPosition) p;
            Organization organization = position.getOrder().getOrganization();
            if (!result.containsKey(organization)) {
                result.put(organization, new ArrayList<AdvertismentPosition>());
            }
            result.get(organization).add(position);
        }
        return result;
    }

    /**
     * A JPA unit over the entities of the packages the settings name, with the given Hibernate settings.
     */
    static EntityManagerFactory createEntityManagerFactory(String unitName, DataSource dataSource, Properties properties)
            throws ClassNotFoundException {
        DefaultPersistenceUnitInfo unit = new DefaultPersistenceUnitInfo();
        unit.setPersistenceUnitName(unitName);
        unit.setNonJtaDataSource(dataSource);
        // Class names are found by scanning the class path under each package, subpackages
        // included. Each class is loaded and initialized by Class.forName, and only classes with a
        // JPA annotation join the unit.
        ClassNameLocator locator = new ClassNameLocatorImpl(new ClasspathURLConverterImpl());
        for (String entityPackage : AssemblerConst.INSTANCE.getEntityPackages()) {
            for (String className : locator.locateClassNames(entityPackage)) {
                Class<?> clazz = Class.forName(className);
                if (clazz.isAnnotationPresent(Entity.class) || clazz.isAnnotationPresent(MappedSuperclass.class)
                        || clazz.isAnnotationPresent(Embeddable.class)) {
                    unit.addManagedClassName(className);
                }
            }
        }
        // Only string-valued entries are copied, one by one, into the unit's properties.
        for (String name : properties.stringPropertyNames()) {
            unit.addProperty(name, properties.getProperty(name));
        }
        // The unit is handed straight to Hibernate as a container-managed unit, so no
        // persistence.xml is read; the empty map adds no overrides.
        return new HibernatePersistence().createContainerEntityManagerFactory(unit, new LinkedHashMap<Object, Object>());
    }
}
