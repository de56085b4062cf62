/*
 * Contract for the portal's cookies in the current request: the chosen town id, the session id,
 * and any string value by key.
 */
package ru.cyneza.geo.services.cookie;

/**
 * The portal's cookies of the current request: the chosen town and the session id.
 */
public interface CookieManager {

    /** The town id from the cookie, or null when it is missing or not a number. */
    Long getTownId();

    /**
     * Takes a primitive, while getTownId returns null when the cookie is missing or not a number.
     */
    void setTownId(long townId);

    String getSessionId();

    void setSessionId(String sessionId);

    void removeSessionId();

    void setCookieValue(String key, String value);

    String getCookieValue(String key);

    void removeCookieValue(String key);

    /** Forgets the values cached for this request. */
    void cleanup();
}
