/*
 * An unchecked exception, so page and event methods can throw it without declaring it. It carries
 * a status code and a target URL, and both go into its message.
 */
package ru.cyneza.geo.web.exceptions;

import javax.servlet.http.HttpServletResponse;

/**
 * Thrown while handling a request to send the client elsewhere; PortalModule's error handler
 * answers it with the status code and a redirect to the URL.
 */
public class HttpRedirectException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final int statusCode;

    private final String url;

    public HttpRedirectException(String url) {
        // The one-argument form uses 302 (SC_MOVED_TEMPORARILY).
        this(HttpServletResponse.SC_MOVED_TEMPORARILY, url);
    }

    public HttpRedirectException(int statusCode, String url) {
        // The message reads for example "Redirect 301 to /x" for logs.
        super("Redirect " + statusCode + " to " + url);
        this.statusCode = statusCode;
        this.url = url;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getUrl() {
        return url;
    }
}
