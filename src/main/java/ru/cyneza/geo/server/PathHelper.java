/*
 * Tells where the web application sits: its folder on disk through the Tapestry Context, and its
 * context path and public address through the current Request.
 */
package ru.cyneza.geo.server;

import org.apache.tapestry5.services.Context;
import org.apache.tapestry5.services.Request;

/**
 * Where the web application lies on disk.
 */
public class PathHelper {

    private final Context context;

    private final Request request;

    public PathHelper(Context context, Request request) {
        this.context = context;
        this.request = request;
    }

    /**
     * The folder of the application's web files (the servlet context's real path of "/").
     */
    public String getAppRealPath() {
        return context.getRealFile("/").getPath();
    }

    /**
     * The context path of the application ("/portal"; "" at the root).
     */
    public String getContext() {
        return request.getContextPath();
    }

    /**
     * The address the request came to with the context path, e.g. "http://127.0.0.1:8080/portal".
     */
    public String getServerWithContext() {
        String host = request.getHeader("Host");
        return (request.isSecure() ? "https://" : "http://") + (host != null ? host : request.getServerName())
                + request.getContextPath();
    }
}
