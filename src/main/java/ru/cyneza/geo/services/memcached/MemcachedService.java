/*
 * Keeps string values in memcached by key, with set, get and remove.
 */
package ru.cyneza.geo.services.memcached;

/**
 * Strings kept in memcached for a while.
 */
public interface MemcachedService {

    void set(String key, String value);

    /** The value, or null when it is missing or memcached does not answer in time. */
    String get(String key);

    void remove(String key);
}
