/*
 * The token form of the remote login. The "token" cookie carries the token, and reads, login and
 * logout all reach the token store through the inherited methods.
 */
package ru.cyneza.geo.services.impl.session;

import ru.cyneza.geo.services.PortalConstants;
import ru.cyneza.geo.services.cookie.CookieManager;
import ru.cyneza.geo.services.session.SessionProvider;

/**
 * The visitor's data kept by the remote token service under a token the client holds in the
 * "token" cookie.
 */
public class RemoteTokenProvider extends AbstractTokenProvider implements SessionProvider {

    private static final String TOKEN = "token";
    private static final String USER_NAME = "userName";

    private final CookieManager cookieManager;

    public RemoteTokenProvider(PortalConstants portalConstants, CookieManager cookieManager) {
        super(portalConstants);
        this.cookieManager = cookieManager;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getSessionData(String name) {
        return (T) getTokenDataFromClient(cookieManager.getCookieValue(TOKEN), name);
    }

    @Override
    public void createSession(String user) {
        // The token is made, its record created and the user name added, all before the cookie is
        // set; a failure on the way leaves the client without the cookie.
        String token = generateNewTokenFromClient();
        createTokenRecordFromClient(token);
        addTokenDataFromClient(token, USER_NAME, user);
        cookieManager.setCookieValue(TOKEN, token);
    }

    @Override
    public void destroySession() {
        // The record is destroyed before the cookie is removed.
        destroyTokenRecordFromClient(cookieManager.getCookieValue(TOKEN));
        cookieManager.removeCookieValue(TOKEN);
    }
}
