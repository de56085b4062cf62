package ru.cyneza.geo.server;

import org.apache.tapestry5.services.Context;

/**
 * Where the web application lies on disk.
 */
public class PathHelper {

    private final Context context;

    public PathHelper(Context context) {
        this.context = context;
    }

    /**
     * The folder of the application's web files (the servlet context's real path of "/").
     */
    public String getAppRealPath() {
        return context.getRealFile("/").getPath();
    }
}
