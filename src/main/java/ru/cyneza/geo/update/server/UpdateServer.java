/*
 * Wraps an embedded Jetty server with one connector and one root servlet context. create is the
 * usual path: it builds and starts the IoC registry first, because the services take their
 * EntityManagerFactory and DaoManagerFactory from it, then mounts each service; the caller then
 * starts Jetty. stop halts Jetty, then shuts the registry down.
 */
package ru.cyneza.geo.update.server;

import com.googlecode.daosupport.dao.DaoManagerFactory;

import javax.persistence.EntityManagerFactory;

import org.apache.tapestry5.ioc.Registry;
import org.apache.tapestry5.ioc.RegistryBuilder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.cyneza.geo.models.organization.BranchesStatisticService;
import ru.cyneza.geo.update.server.hessian.HessianServiceServlet;
import ru.cyneza.geo.update.server.layers.LayerServiceImpl;
import ru.cyneza.plugin.WeatherServiceV2;
import ru.cyneza.plugin.layerservice.LayerService;
import ru.cyneza.plugin.weather.ClimateWeatherService;

/**
 * The update server: one HessianServiceServlet per service, each at the simple name of its
 * interface under the root, which is where the clients look for it (the portal at
 * paths.webservices_url + "BranchesStatisticService"). The services reach the portal's database
 * through a Tapestry IoC registry of UpdateServerModule, so the settings are found as the
 * portal finds them (JS_CONFIGURATION_HOME, JS_CONFIGURATION_GLOBAL_CONF).
 */
public class UpdateServer {
    private static final Logger logger = LoggerFactory.getLogger(UpdateServer.class);

    public static final String DEFAULT_HOST = "127.0.0.1";
    public static final int DEFAULT_PORT = 8090;

    private final Server jetty;
    private final ServerConnector connector;
    private final ServletContextHandler context;
    /**
     * Set only by create; a server built with the constructor alone has no registry, which stop
     * allows for.
     */
    private Registry registry;

    /**
     * Port 0 takes a free port; getPort tells which once started.
     */
    public UpdateServer(String host, int port) {
        jetty = new Server();
        connector = new ServerConnector(jetty);
        connector.setHost(host);
        connector.setPort(port);
        jetty.addConnector(connector);
        context = new ServletContextHandler();
        // Root context path, so a servlet's path is also its full URL path.
        context.setContextPath("/");
        jetty.setHandler(context);
    }

    /**
     * The server with every service the clients call.
     */
    public static UpdateServer create(String host, int port) {
        UpdateServer server = new UpdateServer(host, port);
        RegistryBuilder builder = new RegistryBuilder();
        builder.add(UpdateServerModule.class);
        // Built and started before any service is made, since the services' factories come out of
        // it.
        server.registry = builder.build();
        server.registry.performRegistryStartup();
        EntityManagerFactory entityManagerFactory = server.registry.getService(EntityManagerFactory.class);
        DaoManagerFactory daoManagerFactory = server.registry.getService(DaoManagerFactory.class);
        server.addService(new BranchesStatisticServiceImpl(daoManagerFactory, entityManagerFactory),
                BranchesStatisticService.class);
        server.addService(new LayerServiceImpl(daoManagerFactory, entityManagerFactory), LayerService.class);
        // The weather service is made without the database factories and is served under the name
        // WeatherServiceV2.
        server.addService(new ClimateWeatherService(), WeatherServiceV2.class);
        return server;
    }

    public void addService(Object impl, Class<?> api) {
        // The path is the API's simple name: BranchesStatisticService.class is mounted at
        // /BranchesStatisticService. Two APIs with the same simple name would get the same path.
        context.addServlet(new ServletHolder(new HessianServiceServlet(impl, api)), "/" + api.getSimpleName());
    }

    public void start() throws Exception {
        jetty.start();
        // getPort is read after start, so the log shows the port actually bound, which differs
        // from the one asked for when that was 0.
        logger.info("Update server listens at http://{}:{}/", connector.getHost(), getPort());
    }

    /**
     * The registry the services take the database from; it stops with the server.
     */
    public Registry getRegistry() {
        return registry;
    }

    public int getPort() {
        return connector.getLocalPort();
    }

    public void stop() throws Exception {
        jetty.stop();
        if (registry != null) {
            registry.shutdown();
        }
    }

    /**
     * Arguments: [port [host]], 8090 and 127.0.0.1 by default.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        String host = args.length > 1 ? args[1] : DEFAULT_HOST;
        UpdateServer server = create(host, port);
        server.start();
        // join blocks the main thread until Jetty stops.
        server.jetty.join();
    }
}
