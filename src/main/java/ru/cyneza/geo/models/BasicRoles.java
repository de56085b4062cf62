/*
 * ADMIN's key is the lowercase admin, so compare a Role's name with getKey, not with the
 * constant's name.
 */
package ru.cyneza.geo.models;

/**
 * Roles the code checks by name; the key is the Role's name in the database.
 */
public enum BasicRoles {

    /** Administrators may do everything. */
    ADMIN("admin");

    private final String key;

    BasicRoles(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
