/*
 * An immutable record of one login's read, modify and admin flags, set once by the constructor.
 */
package ru.cyneza.geo.gui.layermanager;

/**
 * What one user may do with a layer on the layer server.
 */
public class RemoteUserRight {

    private final String login;
    /**
     * The flags are boxed Booleans, so each getter returns null if null was passed in.
     */
    private final Boolean canRead;
    private final Boolean canModify;
    private final Boolean admin;

    public RemoteUserRight(String login, Boolean canRead, Boolean canModify, Boolean admin) {
        this.login = login;
        this.canRead = canRead;
        this.canModify = canModify;
        this.admin = admin;
    }

    public String getLogin() {
        return login;
    }

    public Boolean isCanRead() {
        return canRead;
    }

    public Boolean isCanModify() {
        return canModify;
    }

    public Boolean isAdmin() {
        return admin;
    }
}
