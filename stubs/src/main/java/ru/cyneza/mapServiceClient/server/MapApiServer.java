// Stand-in for the map API server (the Thrift MapService the portal asks through
// MapServiceManager), which is not part of this repository: it answers "complete" from the
// portal's database, towns, streets and organizations whose names start with the query.
package ru.cyneza.mapServiceClient.server;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import name.xibyte.jsconfiguration.Configuration;

import org.apache.tapestry5.ioc.Registry;
import org.apache.tapestry5.ioc.RegistryBuilder;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TTransportException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.cyneza.geo.models.SearchModel;
import ru.cyneza.mapServiceClient.map.service.impl.ThriftHosts;
import ru.cyneza.mapServiceClient.thrift.modules.CompleteItem;
import ru.cyneza.mapServiceClient.thrift.modules.MapService;
import ru.cyneza.mapServiceClient.thrift.modules.OptionalParameters;

public class MapApiServer implements MapService.Iface {
    private static final Logger logger = LoggerFactory.getLogger(MapApiServer.class);

    /** Items of each kind in one answer. */
    static final int LIMIT = 10;

    private final EntityManagerFactory entityManagerFactory;
    private final TServerSocket socket;
    private final TServer server;
    private Thread thread;

    /**
     * hostAndPort as the settings give it, e.g. "127.0.0.1:9090".
     */
    public MapApiServer(EntityManagerFactory entityManagerFactory, String hostAndPort) throws TTransportException {
        this.entityManagerFactory = entityManagerFactory;
        int colon = hostAndPort.lastIndexOf(':');
        socket = new TServerSocket(new InetSocketAddress(hostAndPort.substring(0, colon),
                Integer.parseInt(hostAndPort.substring(colon + 1))));
        server = new TThreadPoolServer(new TThreadPoolServer.Args(socket)
                .processor(new MapService.Processor<MapService.Iface>(this)));
    }

    public void start() {
        thread = new Thread(new Runnable() {
            public void run() {
                server.serve();
            }
        }, "map-api-server");
        thread.setDaemon(true);
        thread.start();
        logger.info("Map API server listens at {}", socket.getServerSocket().getLocalSocketAddress());
    }

    public void stop() throws InterruptedException {
        server.stop();
        socket.close();
        if (thread != null) {
            thread.join(5000);
        }
    }

    /**
     * Names starting with the query, case aside, of the kinds whose SearchModel index is set in
     * searchType; each item's type is that index. A blank query completes nothing.
     */
    @Override
    public List<CompleteItem> complete(short searchType, String query, OptionalParameters parameters) {
        List<CompleteItem> result = new ArrayList<CompleteItem>();
        if (query == null || query.trim().isEmpty()) {
            return result;
        }
        String prefix = query.trim().toLowerCase().replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
        EntityManager em = entityManagerFactory.createEntityManager();
        try {
            add(result, em, searchType, SearchModel.TOWN, "select t.id, t.name from Town t", prefix);
            add(result, em, searchType, SearchModel.STREET, "select s.id, s.name from Street s", prefix);
            add(result, em, searchType, SearchModel.ORGANIZATION, "select o.id, o.name from Organization o", prefix);
        } finally {
            em.close();
        }
        return result;
    }

    private void add(List<CompleteItem> result, EntityManager em, short searchType, SearchModel model,
                     String select, String prefix) {
        if ((searchType & model.getIndex()) == 0) {
            return;
        }
        String alias = select.substring(select.lastIndexOf(' ') + 1);
        List<?> rows = em.createQuery(select + " where lower(" + alias + ".name) like :prefix escape '\\'"
                + " order by " + alias + ".name")
                .setParameter("prefix", prefix).setMaxResults(LIMIT).getResultList();
        for (Object row : rows) {
            Object[] columns = (Object[]) row;
            result.add(new CompleteItem((String) columns[1], ((Number) columns[0]).longValue(), model.getIndex()));
        }
    }

    /**
     * Serves the portal's database (settings of the application "portal" 1.0 under
     * JS_CONFIGURATION_HOME) at the "default" host of paths.mapApiServers, until stopped.
     */
    public static void main(String[] args) throws Exception {
        RegistryBuilder builder = new RegistryBuilder();
        builder.add(MapApiServerModule.class);
        Registry registry = builder.build();
        registry.performRegistryStartup();
        ThriftHosts hosts = registry.getService(Configuration.class).getBean(ThriftHosts.class, "paths.mapApiServers");
        MapApiServer server = new MapApiServer(registry.getService(EntityManagerFactory.class),
                hosts.getHosts().get(ThriftHosts.DEFAULT));
        server.start();
        server.thread.join();
    }
}
