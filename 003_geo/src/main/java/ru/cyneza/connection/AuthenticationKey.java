package ru.cyneza.connection;

import java.io.Serializable;

/**
 * The user's credentials every layer service request carries.
 */
public class AuthenticationKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String login;
    private final String key;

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
