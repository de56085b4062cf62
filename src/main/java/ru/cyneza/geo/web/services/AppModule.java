/*
 * Configures the portal's Tapestry IoC registry. It pulls in the settings, DAO, map API and portal
 * modules, names the login page and registers one startup task. The task runs once when the
 * registry starts, in its own EntityManager, and makes sure the default web town row exists before
 * any request can fall back on it.
 */
package ru.cyneza.geo.web.services;

import com.googlecode.tapestry5security.TapestrySecurityModule;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import name.xibyte.jsconfiguration.Configuration;

import org.apache.tapestry5.ioc.MappedConfiguration;
import org.apache.tapestry5.ioc.OrderedConfiguration;
import org.apache.tapestry5.ioc.annotations.SubModule;

import ru.cyneza.geo.models.geoobject.Town;
import ru.cyneza.geo.models.playbill.WebTown;
import ru.cyneza.geo.services.PortalConstants;
import ru.cyneza.geo.web.DaoModule;
import ru.cyneza.geo.web.MapServiceModule;
import ru.cyneza.geo.web.coretapesry.ConfigurationModule;
import ru.cyneza.geo.web.portal.PortalModule;

/**
 * The module Tapestry loads for the portal (filter "app", package ru.cyneza.geo.web); it brings
 * in the settings, the database, the map API client and the portal.
 */
@SubModule({ConfigurationModule.class, DaoModule.class, MapServiceModule.class, PortalModule.class})
public class AppModule {

    // Maps the login page key of the tapestry5security module to the "Index" page.
    public static void contributeApplicationDefaults(MappedConfiguration<String, String> configuration) {
        // The start page holds the login form.
        configuration.add(TapestrySecurityModule.LOGIN_PAGE, "Index");
    }

    /**
     * At start Hibernate brings the tables up to date, and the town of
     * portalConstants.defaultDomainKey, which every request falls back on, is created from the
     * settings "defaultWebTown" when the database has none.
     */
    public static void contributeRegistryStartup(OrderedConfiguration<Runnable> configuration,
                                                 final EntityManagerFactory entityManagerFactory,
                                                 final PortalConstants portalConstants,
                                                 final Configuration settings) {
        // Registered under the id "DefaultWebTown" in the ordered startup configuration.
        configuration.add("DefaultWebTown", new Runnable() {
            @Override
            public void run() {
                String key = portalConstants.getDefaultDomainKey();
                // A fresh EntityManager from the factory is used, since no request exists at
                // startup. It is closed in the finally block.
                EntityManager em = entityManagerFactory.createEntityManager();
                try {
                    // The existence test comes first, so a restart with the row already in place
                    // writes nothing. The transaction is opened only when the row is missing.
                    if (em.createQuery("from WebTown where key = :key").setParameter("key", key).getResultList().isEmpty()) {
                        em.getTransaction().begin();
                        // The Town is persisted before the WebTown that points to it. Both are in
                        // one transaction, so either both rows are committed or neither is.
                        Town town = new Town();
                        town.setName(settings.get(String.class, "defaultWebTown.townName"));
                        em.persist(town);
                        WebTown webTown = new WebTown();
                        webTown.setKey(key);
                        webTown.setDomainName(settings.get(String.class, "defaultWebTown.domainName"));
                        webTown.setTown(town);
                        // The created town starts out enabled.
                        webTown.setEnabled(true);
                        em.persist(webTown);
                        em.getTransaction().commit();
                    }
                } finally {
                    em.close();
                }
            }
        });
    }
}
