package ru.cyneza.geo.services;

/**
 * Setting values by key, e.g. "cabinet.news_limit".
 */
public interface ConfigurationKeyValueService {

    /** The value, or null when the key is not set. */
    String getValue(String key);
}
