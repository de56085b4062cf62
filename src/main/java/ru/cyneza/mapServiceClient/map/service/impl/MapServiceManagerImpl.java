/*
 * Implements MapServiceManager with a lazy cache of Thrift clients. getClient turns the locale
 * into a language tag and looks up the client under "class name@tag". On a miss, it picks the
 * server address for the tag (falling back to the "default" entry), opens a TSocket with the
 * configured timeout and builds the client reflectively over a binary protocol. Every opened
 * socket is remembered so that close() can shut them all and empty the cache.
 */
package ru.cyneza.mapServiceClient.map.service.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

import ru.cyneza.mapServiceClient.map.service.MapServiceManager;

/**
 * Opens a binary Thrift connection per client class and locale on first use, to the
 * host given for the locale's tag, else the "default" host.
 */
public class MapServiceManagerImpl implements MapServiceManager {

    private final ThriftHosts hosts;

    /**
     * A plain HashMap without locking, so one manager must not be shared between threads.
     */
    private final Map<String, Object> clients = new HashMap<String, Object>();

    private final List<TTransport> transports = new ArrayList<TTransport>();

    /**
     * Used only in the error message when a server can't be reached.
     */
    private Long townId;

    public MapServiceManagerImpl(ThriftHosts hosts) {
        this.hosts = hosts;
    }

    @Override
    public void setTownId(Long townId) {
        this.townId = townId;
    }

    @Override
    public <T> T getClient(Class<T> clientClass, Locale locale) {
        // A null locale goes straight to the default server. Locale.UK gives the tag "en-GB".
        String tag = locale == null ? ThriftHosts.DEFAULT : locale.toLanguageTag();
        String key = clientClass.getName() + "@" + tag;
        Object client = clients.get(key);
        if (client == null) {
            client = connect(clientClass, hostFor(tag));
            clients.put(key, client);
        }
        return clientClass.cast(client);
    }

    private String hostFor(String tag) {
        String host = hosts.getHosts().get(tag);
        if (host == null) {
            host = hosts.getHosts().get(ThriftHosts.DEFAULT);
        }
        if (host == null) {
            throw new IllegalStateException("No map API server for " + tag);
        }
        return host;
    }

    private <T> T connect(Class<T> clientClass, String host) {
        // The address must be "host:port" and is split at the last colon, so "maps.local:9090"
        // gives host "maps.local" and port 9090.
        int colon = host.lastIndexOf(':');
        TSocket transport = new TSocket(host.substring(0, colon), Integer.parseInt(host.substring(colon + 1)),
                hosts.getTimeout());
        try {
            transport.open();
            // The socket is recorded only after open() succeeds, so close() never handles a socket
            // that failed to open.
            transports.add(transport);
            return clientClass.getConstructor(TProtocol.class).newInstance(new TBinaryProtocol(transport));
        } catch (TTransportException e) {
            throw new IllegalStateException("Map API server " + host + " (town " + townId + ") is not reachable", e);
        } catch (ReflectiveOperationException e) {
            // The socket is already open at this point, so it is closed before the error is
            // thrown.
            transport.close();
            throw new IllegalArgumentException(clientClass + " is not a Thrift client", e);
        }
    }

    @Override
    public void close() {
        for (TTransport transport : transports) {
            transport.close();
        }
        transports.clear();
        // Emptying the cache makes the next getClient open a fresh connection.
        clients.clear();
    }
}
