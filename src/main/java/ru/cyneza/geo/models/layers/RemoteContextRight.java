/*
 * Embeddable value holding one login's read, modify and admin flags. The four-argument constructor
 * is the only way to set them; with no setters, a change means replacing the element in the list.
 */
package ru.cyneza.geo.models.layers;

import java.io.Serializable;

import javax.persistence.Embeddable;

/**
 * What one user may do with a RemoteContext shared with him.
 */
@Embeddable
public class RemoteContextRight implements Serializable {
    private static final long serialVersionUID = 1L;

    private String login;
    private boolean canRead;
    private boolean canModify;
    private boolean admin;

    /**
     * No-argument constructor the persistence provider needs to build instances when loading.
     */
    public RemoteContextRight() {
    }

    public RemoteContextRight(String login, boolean canRead, boolean canModify, boolean admin) {
        this.login = login;
        this.canRead = canRead;
        this.canModify = canModify;
        this.admin = admin;
    }

    public String getLogin() {
        return login;
    }

    public boolean isCanRead() {
        return canRead;
    }

    public boolean isCanModify() {
        return canModify;
    }

    public boolean isAdmin() {
        return admin;
    }
}
