/*
 * Stores, reads and deletes string values on one memcached server through the spymemcached client.
 * The client is opened in the constructor, and a failed connection is logged and rethrown as
 * IllegalStateException, so no instance exists without a client. Writes use the expiry given at
 * construction, and reads wait only a bounded time for a reply.
 */
package ru.cyneza.geo.services.memcached.impl;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import net.spy.memcached.MemcachedClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.cyneza.geo.services.memcached.MemcachedService;

public class MemcachedServiceImpl implements MemcachedService {

    /**
     * Used in get as the wait for an asynchronous reply, in milliseconds.
     */
    private static final int CONNECTION_TIMEOUT = 500;
    private final static Logger logger = LoggerFactory.getLogger(MemcachedServiceImpl.class);

    private MemcachedClient memcachedClient;
    private int storageTime;

    public MemcachedServiceImpl(String serverHost, int serverPort, int storageTime) {
        this.storageTime = storageTime;
        try {
            memcachedClient = new MemcachedClient(new InetSocketAddress[]{new InetSocketAddress(serverHost, serverPort)});
        } catch (IOException e) {
            logger.error("Could't connect with memcached. " + e.getMessage());
            throw new IllegalStateException("Could't connect with memcached.", e);
        }
    }

    @Override
    public void set(String key, String value) {
        // storageTime is passed as memcached's expiration argument. The returned future is not
        // awaited, so write failures do not surface here.
        memcachedClient.set(key, storageTime, value);
    }

    @Override
    public String get(String key) {
        Future<Object> future = memcachedClient.asyncGet(key);
        try {
            return (String) future.get(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            future.cancel(true);
        }
        return null;
    }

    @Override
    public void remove(String key) {
        memcachedClient.delete(key);
    }
}
