package ru.cyneza.geo.services.session;

/**
 * The session of the current visitor: named values kept between requests.
 */
public interface SessionProvider {

    /** The value stored under the name, or null. */
    <T> T getSessionData(String name);

    /** Starts a session for the user (stored as "userName"). */
    void createSession(String user);

    /** Forgets the session's user. */
    void destroySession();
}
