/*
 * Static helpers that read the current HttpServletRequest from Tapestry's RequestGlobals. They
 * either rebuild its URL on another subdomain or tell file requests from page requests.
 */
package ru.cyneza.geo.web.portal;

import javax.servlet.http.HttpServletRequest;

import org.apache.tapestry5.services.RequestGlobals;

/**
 * Builds URLs from the current servlet request.
 */
public final class TapestryRequestCombiner {

    /**
     * Only static methods, so no instances.
     */
    private TapestryRequestCombiner() {
    }

    /**
     * The current URL with the host replaced by subdomain + "." + serverName, keeping scheme,
     * port, path and query: "http://portal.test:8080/portal/x?a=1" with "nvkz" and "portal.test"
     * gives "http://nvkz.portal.test:8080/portal/x?a=1".
     */
    public static String getUrlWithSubdomain(String serverName, String subdomain, RequestGlobals requestGlobals) {
        HttpServletRequest request = requestGlobals.getHTTPServletRequest();
        StringBuilder url = new StringBuilder();
        url.append(request.getScheme()).append("://").append(subdomain).append('.').append(serverName);
        int port = request.getServerPort();
        // Port 80 and port 443 are left out whatever the scheme, and so is a non-positive port.
        // 8080 is kept.
        if (port > 0 && port != 80 && port != 443) {
            url.append(':').append(port);
        }
        // getRequestURI() already includes the context path and is not decoded, so the path is
        // copied as the client sent it.
        url.append(request.getRequestURI());
        if (request.getQueryString() != null) {
            // The query string is appended raw, and only when the request had one.
            url.append('?').append(request.getQueryString());
        }
        return url.toString();
    }

    /**
     * True for requests of files rather than pages: Tapestry assets and paths whose last segment
     * has an extension, e.g. "/css/general.css".
     */
    public static boolean isFileRequest(RequestGlobals requestGlobals) {
        HttpServletRequest request = requestGlobals.getHTTPServletRequest();
        // The context path is cut off: "/portal/css/a.css" with context "/portal" gives
        // "/css/a.css".
        String path = request.getRequestURI().substring(request.getContextPath().length());
        // Anything under Tapestry's asset path counts as a file, whatever its name.
        if (path.startsWith("/assets/")) {
            return true;
        }
        // A path ending in "/" gives an empty last segment, which holds no dot and so counts as a
        // page.
        String lastSegment = path.substring(path.lastIndexOf('/') + 1);
        // The dot must not be the first character. "general.css" has its dot at 7 and is a file,
        // while ".htaccess" (dot at 0) and "x" (no dot, -1) are not.
        return lastSegment.indexOf('.') > 0;
    }
}
