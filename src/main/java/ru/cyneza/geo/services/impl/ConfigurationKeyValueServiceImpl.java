/*
 * Answers key lookups with String values from the application configuration, passing each key
 * straight to Configuration.find with no prefix, caching or conversion of its own.
 */
package ru.cyneza.geo.services.impl;

import name.xibyte.jsconfiguration.Configuration;

import ru.cyneza.geo.services.ConfigurationKeyValueService;

/**
 * Reads the values from the application settings (.conf.js).
 */
public class ConfigurationKeyValueServiceImpl implements ConfigurationKeyValueService {

    private final Configuration configuration;

    public ConfigurationKeyValueServiceImpl(Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    public String getValue(String key) {
        return configuration.find(String.class, key);
    }
}
