/*
 * Reads both settings on every call, so an unset setting gives a null login or key.
 */
package ru.cyneza.geo.managers;

import ru.cyneza.connection.AuthenticationKey;

/**
 * The user's account on the update server: the login and key of the settings "login" and "key".
 */
public class ConnectionManager {
    private final SettingsManager settingsManager;

    public ConnectionManager(SettingsManager settingsManager) {
        this.settingsManager = settingsManager;
    }

    public AuthenticationKey getAuthenticationKey() {
        return new AuthenticationKey(settingsManager.get("login", null), settingsManager.get("key", null));
    }
}
