/*
 * Contract describing the current request's user: the User object, whether anyone is logged in,
 * and the login name.
 */
package ru.cyneza.geo.services;

import ru.cyneza.geo.models.User;

/**
 * The user of the current request.
 */
public interface UserService {

    /** The logged-in user, or null. */
    User getCurrentUser();

    boolean isLoggedIn();

    /** Login name of the logged-in user, or null. */
    String getCurrentUserName();
}
