package ru.cyneza.geo.web.services;

import com.googlecode.tapestry5security.TapestrySecurityModule;

import org.apache.tapestry5.ioc.MappedConfiguration;
import org.apache.tapestry5.ioc.annotations.SubModule;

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

    public static void contributeApplicationDefaults(MappedConfiguration<String, String> configuration) {
        // The start page holds the login form.
        configuration.add(TapestrySecurityModule.LOGIN_PAGE, "Index");
    }
}
