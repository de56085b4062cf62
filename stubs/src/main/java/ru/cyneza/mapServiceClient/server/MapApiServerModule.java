// Stand-in for the map API server (see MapApiServer): its Tapestry IoC module, the portal's
// settings and database.
package ru.cyneza.mapServiceClient.server;

import org.apache.tapestry5.ioc.MappedConfiguration;
import org.apache.tapestry5.ioc.annotations.SubModule;

import ru.cyneza.geo.web.DaoModule;
import ru.cyneza.geo.web.coretapesry.ConfigurationModule;

@SubModule({ConfigurationModule.class, DaoModule.class})
public class MapApiServerModule {

    public static void contributeApplicationDefaults(MappedConfiguration<String, String> configuration) {
        configuration.add(ConfigurationModule.APPLICATION_NAME, "portal");
        configuration.add(ConfigurationModule.APPLICATION_VERSION, "1.0");
    }
}
