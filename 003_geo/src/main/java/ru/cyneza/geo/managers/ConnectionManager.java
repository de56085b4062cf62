package ru.cyneza.geo.managers;

import ru.cyneza.connection.AuthenticationKey;

/**
 * The user's connection to the server: the login and key of the settings.
 */
public class ConnectionManager {

    private final SettingsManager settingsManager;

    public ConnectionManager(SettingsManager settingsManager) {
        this.settingsManager = settingsManager;
    }

    public AuthenticationKey getAuthenticationKey() {
        return new AuthenticationKey(settingsManager.get("login", ""), settingsManager.get("key", ""));
    }
}
