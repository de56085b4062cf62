/*
 * Holds the login and key that requests to the update server carry. Both are fixed at
 * construction, and the pair can be written with Java serialization.
 */
package ru.cyneza.connection;

import java.io.Serializable;

/**
 * Who a request to the update server comes from: the user's portal login and the key the portal
 * keeps for the password (the hash in the users table).
 */
public class AuthenticationKey implements Serializable {
    private static final long serialVersionUID = 1L;

    private String login;
    private String key;

    public AuthenticationKey(String login, String key) {
        this.login = login;
        this.key = key;
    }

    public String getLogin() {
        return login;
    }

    public String getKey() {
        return key;
    }
}
