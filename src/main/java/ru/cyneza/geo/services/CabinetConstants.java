/*
 * Map-like contract for reading and writing the cabinet's stored named values by string key.
 */
package ru.cyneza.geo.services;

/**
 * Named values of the cabinet kept in the database.
 */
public interface CabinetConstants {

    boolean contains(String key);

    String get(String key);

    /** Stores the value and returns the one it replaces, or null. */
    String put(String key, String value);
}
