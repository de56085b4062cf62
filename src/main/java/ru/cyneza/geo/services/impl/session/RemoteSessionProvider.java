/*
 * Login and logout against the remote session store. The cookie carries the session name, and
 * every read goes to the store with that name.
 */
package ru.cyneza.geo.services.impl.session;

import ru.cyneza.geo.services.PortalConstants;
import ru.cyneza.geo.services.cookie.CookieManager;
import ru.cyneza.geo.services.session.SessionProvider;

/**
 * The visitor's session kept by the remote session service, shared by the portal applications;
 * the session's name travels in the "sessionId" cookie.
 */
public class RemoteSessionProvider extends AbstractSessionProvider implements SessionProvider {

    private static final String USER_NAME = "userName";

    private final CookieManager cookieManager;

    public RemoteSessionProvider(PortalConstants portalConstants, CookieManager cookieManager) {
        super(portalConstants);
        this.cookieManager = cookieManager;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getSessionData(String name) {
        return (T) getSessionData(cookieManager.getSessionId(), name);
    }

    @Override
    public void createSession(String user) {
        // The record is created and given the user name before the cookie is set. If either step
        // throws, the client gets no cookie.
        String session = generateNewSession();
        createSessionRecord(session);
        addSessionData(session, USER_NAME, user);
        cookieManager.setSessionId(session);
    }

    @Override
    public void destroySession() {
        // The stored record is destroyed first, then the cookie is removed.
        destroySessionRecord(cookieManager.getSessionId());
        cookieManager.removeSessionId();
    }
}
