/*
 * Wraps a remote session-manager web service for subclasses. The constructor looks up the service
 * URL under the "sessionService" entry of the portal's web-service settings and builds a single
 * client. Each protected method forwards its arguments to a named remote method on that client.
 * Every method except generateNewSession skips the remote call when the session name is null, and
 * getSessionData then returns null.
 */
package ru.cyneza.geo.services.impl.session;

import com.google.gson.reflect.TypeToken;

import ru.geo.webservice.services.WebServiceClient;
import ru.geo.webservice.services.impl.WebServiceClientImpl;
import ru.cyneza.geo.services.PortalConstants;

public abstract class AbstractSessionProvider {

    private static final String SESSION_SERVICE_NAME = "sessionService";

    private final WebServiceClient client;

    public AbstractSessionProvider(PortalConstants portalConstants) {
        String sessionManagerUrl = portalConstants.getWebServices().get(SESSION_SERVICE_NAME);
        client = new WebServiceClientImpl(sessionManagerUrl);
    }

    protected String generateNewSession()  {
        // The remote reply is read as a String through a Gson TypeToken. The anonymous subclass
        // keeps the generic type available at run time.
        return client.executeMethod("generateSessionRecord").to(new TypeToken<String>(){});
    }

    protected void createSessionRecord(String sessionName)  {
        if (sessionName != null) {
            client.executeMethod("createSessionRecord", sessionName);
        }
    }

    protected void destroySessionRecord(String sessionName) {
        if (sessionName != null) {
            client.executeMethod("destroySessionRecord", sessionName);
        }
    }

    protected void addSessionData(String sessionName, String key, String value)  {
        if (sessionName != null) {
            client.executeMethod("addSessionData", sessionName, key, value);
        }
    }

    protected String getSessionData(String sessionName, String key) {
        if (sessionName != null) {
            return client.executeMethod("getSessionData", sessionName, key).to(new TypeToken<String>(){});
        }
        return null;
    }

    protected void removeSessionData(String sessionName, String key)  {
        if (sessionName != null) {
            client.executeMethod("removeSessionData", sessionName, key);
        }
    }
}
