/*
 * Wraps a remote token-manager web service for subclasses. The URL comes from the "tokenService"
 * entry of the portal's web-service settings, and one client is built in the constructor and
 * reused. Each protected method forwards to a remote method such as createTokenRecord or
 * getTokenData. The guard uses StringUtils.isBlank, so null, empty and whitespace-only tokens all
 * skip the remote call, and getTokenDataFromClient returns null in that case.
 */
package ru.cyneza.geo.services.impl.session;

import com.google.gson.reflect.TypeToken;

import org.apache.commons.lang.StringUtils;

import ru.geo.webservice.services.WebServiceClient;
import ru.geo.webservice.services.impl.WebServiceClientImpl;
import ru.cyneza.geo.services.PortalConstants;

public abstract class AbstractTokenProvider {

    private static final String TOKEN_SERVICE_NAME = "tokenService";

    private final WebServiceClient tokenClient;

    public AbstractTokenProvider(PortalConstants portalConstants) {
        String tokenManagerUrl = portalConstants.getWebServices().get(TOKEN_SERVICE_NAME);
        tokenClient = new WebServiceClientImpl(tokenManagerUrl);
    }

    protected String generateNewTokenFromClient()  {
        // There is no token guard here because the call takes no arguments. The reply is converted
        // to String through a Gson TypeToken.
        return tokenClient.executeMethod("generateTokenRecord").to(new TypeToken<String>(){});
    }

    protected void createTokenRecordFromClient(String token)  {
        if (!StringUtils.isBlank(token)) {
            tokenClient.executeMethod("createTokenRecord", token);
        }
    }

    protected void destroyTokenRecordFromClient(String token) {
        if (!StringUtils.isBlank(token)) {
            tokenClient.executeMethod("destroyTokenRecord", token);
        }
    }

    protected void addTokenDataFromClient(String token, String key, String value)  {
        if (!StringUtils.isBlank(token)) {
            tokenClient.executeMethod("addTokenData", token, key, value);
        }
    }

    protected String getTokenDataFromClient(String token, String key) {
        if (!StringUtils.isBlank(token)) {
            return tokenClient.executeMethod("getTokenData", token, key).to(new TypeToken<String>(){});
        }
        return null;
    }

    protected void removeTokenDataFromClient(String token, String key)  {
        if (!StringUtils.isBlank(token)) {
            tokenClient.executeMethod("removeTokenData", token, key);
        }
    }
}
