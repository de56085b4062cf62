/*
 * Session storage in the servlet HTTP session. Reads never create a session, login creates one if
 * needed and stores the user name, and logout clears only that name.
 */
package ru.cyneza.geo.services.impl.session;

import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.Session;

import ru.cyneza.geo.services.session.SessionProvider;

/**
 * Keeps the session data in the servlet container's HTTP session, where the login of
 * tapestry5security also stores the user's name ("userName").
 */
public class HttpSessionProvider implements SessionProvider {

    private static final String USER_NAME = "userName";

    private final Request request;

    public HttpSessionProvider(Request request) {
        this.request = request;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getSessionData(String name) {
        // getSession(false) means a visitor without a session gets null, and no session is started
        // just to read.
        Session session = request.getSession(false);
        if (session == null || session.isInvalidated()) {
            return null;
        }
        return (T) session.getAttribute(name);
    }

    @Override
    public void createSession(String user) {
        request.getSession(true).setAttribute(USER_NAME, user);
    }

    @Override
    public void destroySession() {
        Session session = request.getSession(false);
        if (session != null && !session.isInvalidated()) {
            // The session itself stays, along with every other attribute; only the user name is
            // cleared.
            session.setAttribute(USER_NAME, null);
        }
    }
}
