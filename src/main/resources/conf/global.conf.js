// Settings of the portal, read by ConfigurationModule: JS_CONFIGURATION_HOME names this folder,
// JS_CONFIGURATION_GLOBAL_CONF this file. Relative paths are taken from the folder the program
// starts in (the repository root for the tests and for mvn jetty:run).
{
    database: {
        dataSourceClassName: "org.postgresql.ds.PGSimpleDataSource",
        serverName: "127.0.0.1",
        databaseName: "cyneza",
        username: "cyneza",
        password: "cyneza",
        maxActive: 10,
        minimumIdle: 1,
        maxWait: 10000
    },
    jpa: {
        unitName: "cyneza",
        // Packages scanned for entities; ".*" takes the subpackages too.
        packages: [
            "com.googlecode.daosupport.models.*",
            "ru.cyneza.geo.models.*",
            "ru.cyneza.geo.playbill.models.*",
            "ru.cyneza.profile.models.*",
            "ru.cyneza.geo.web.demands",
            "ru.cyneza.geo.web.widgets.constants",
            "ru.cyneza.news.models",
            "ru.cyneza.plugin.currency"
        ],
        props: {
            "hibernate.dialect": "org.hibernate.dialect.PostgreSQL82Dialect",
            // Creates and updates the entity tables; what only native SQL names is in native.sql.
            "hibernate.hbm2ddl.auto": "update",
            "hibernate.cache.use_second_level_cache": "false",
            "hibernate.cache.use_query_cache": "false",
            "hibernate.jdbc.lob.non_contextual_creation": "true",
            "hibernate.show_sql": "false",
            // Sets createdAt and updatedAt of the temporal entities on insert and update.
            "hibernate.ejb.event.pre-insert": "ru.cyneza.geo.dao.hibernate.LegacyTemporalListener",
            "hibernate.ejb.event.pre-update": "ru.cyneza.geo.dao.hibernate.LegacyTemporalListener"
        }
    },
    dao: {
        // Packages scanned (with their subpackages) for the DAO classes daoManager.getDao hands out.
        packages: [
            "ru.cyneza.geo.dao"
        ]
    },
    paths: {
        // Lucene index of organizations, buildings and streets (LuceneInteractor).
        index: "target/index",
        // Folder of the SLD files DesktopStyleConverter writes when no folder is given to it.
        desktopSld: "target/desktop-sld",
        log4location: "src/main/resources/conf/log4j.properties",
        // The update server's Hessian services (ru.cyneza.geo.update.server.UpdateServer).
        webservices_url: "http://127.0.0.1:8090/"
    }
}
