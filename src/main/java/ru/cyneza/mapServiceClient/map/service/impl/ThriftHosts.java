/*
 * Holds the map API server settings that MapServiceManagerImpl reads: the address map and the
 * socket timeout.
 */
package ru.cyneza.mapServiceClient.map.service.impl;

import java.util.Map;

/**
 * Addresses of the map API servers, read from the settings ("paths.mapApiServers"): "hosts" maps
 * a language tag (e.g. "en-GB") or "default" to "host:port"; "timeout" is the socket timeout in ms.
 */
public class ThriftHosts {

    /**
     * The key of the fallback entry in hosts. It is used for a null locale or for a tag with no
     * entry of its own.
     */
    public static final String DEFAULT = "default";

    private Map<String, String> hosts;

    private int timeout;

    public Map<String, String> getHosts() {
        return hosts;
    }

    public void setHosts(Map<String, String> hosts) {
        this.hosts = hosts;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
