/*
 * Pulls in the configuration and DAO modules and contributes the application name and version
 * defaults, so the registry can hand out the database factories that UpdateServer asks for.
 */
package ru.cyneza.geo.update.server;

import org.apache.tapestry5.ioc.MappedConfiguration;
import org.apache.tapestry5.ioc.annotations.SubModule;

import ru.cyneza.geo.web.DaoModule;
import ru.cyneza.geo.web.coretapesry.ConfigurationModule;

/**
 * The Tapestry IoC module of the update server: the portal's settings and database. Like the
 * portal, it reads JS_CONFIGURATION_HOME/global.conf.js and the settings of the application
 * "cyneza" version "1.0".
 */
@SubModule({ConfigurationModule.class, DaoModule.class})
public class UpdateServerModule {

    // Tapestry IoC ties this method to the ApplicationDefaults service by its name.
    public static void contributeApplicationDefaults(MappedConfiguration<String, String> configuration) {
        configuration.add(ConfigurationModule.APPLICATION_NAME, "cyneza");
        configuration.add(ConfigurationModule.APPLICATION_VERSION, "1.0");
    }
}
