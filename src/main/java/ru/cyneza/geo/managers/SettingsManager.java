/*
 * Loads a properties file once, at construction, and answers every lookup from memory.
 */
package ru.cyneza.geo.managers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The client's settings, read from a properties file. A missing file gives the defaults.
 */
public class SettingsManager {

    private static final Logger logger = LoggerFactory.getLogger(SettingsManager.class);

    private final Properties properties = new Properties();

    public SettingsManager(File file) {
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                logger.error("Can`t read settings " + file, e);
            }
        }
    }

    public String get(String key, String defaultValue) {
        // Returns defaultValue when the key is absent.
        return properties.getProperty(key, defaultValue);
    }
}
