/*
 * Immutable group of script names that share one InclusionType, created by ClosureJavaScriptWorker
 * when it transforms a class. It keeps the asset source and request globals so that absolute can
 * later turn an asset path into a full URL. That call must run inside a request, because it reads
 * the current servlet request.
 */
package ru.cyneza.geo.web.closure.impl;

import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;

import org.apache.tapestry5.services.AssetSource;
import org.apache.tapestry5.services.RequestGlobals;

import ru.cyneza.geo.web.closure.InclusionType;

/**
 * Scripts of one kind that a component includes: Closure namespaces, or plain scripts named by
 * asset path or URL.
 */
public class Inclusions {

    private final InclusionType type;

    private final String[] scripts;

    private final AssetSource assetSource;

    private final RequestGlobals requestGlobals;

    public Inclusions(InclusionType type, String[] scripts, AssetSource assetSource, RequestGlobals requestGlobals) {
        this.type = type;
        this.scripts = scripts;
        this.assetSource = assetSource;
        this.requestGlobals = requestGlobals;
    }

    public InclusionType getType() {
        return type;
    }

    public String[] getScripts() {
        // Returns the stored array itself, not a copy.
        return scripts;
    }

    /**
     * The URL a plain script is downloaded from: an http(s) URL as it is, an asset path as the
     * asset's URL on this server, reached at the address and port the current request came in on
     * (not at the host the request names).
     */
    public String absolute(String script) throws MalformedURLException {
        if (script.startsWith("http://") || script.startsWith("https://")) {
            return script;
        }
        // Looks the asset up with no base resource and no locale, so script is expected to carry
        // its domain prefix, e.g. classpath:js/googRequire.js.
        String path = assetSource.getAsset(null, script, null).toClientURL();
        HttpServletRequest request = requestGlobals.getHTTPServletRequest();
        // E.g. a request accepted over http on local port 8080 yields a URL with scheme http, the
        // server's local address, port 8080 and the asset's client path.
        return new URL(request.getScheme(), request.getLocalAddr(), request.getLocalPort(), path).toString();
    }
}
