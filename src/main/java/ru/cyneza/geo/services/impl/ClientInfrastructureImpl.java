/*
 * Tapestry ClientInfrastructure that decides which assets every page links. The script list starts
 * with a fixed set of paths, each with its symbols expanded and resolved through AssetSource in
 * the current thread's locale. The localized messages script comes last. There are no stylesheets.
 * Both lists are built fresh on each call, so each request gets assets in its own locale.
 */
package ru.cyneza.geo.services.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.tapestry5.Asset;
import org.apache.tapestry5.ioc.services.SymbolSource;
import org.apache.tapestry5.ioc.services.ThreadLocale;
import org.apache.tapestry5.services.AssetSource;
import org.apache.tapestry5.services.ClientInfrastructure;

/**
 * The scripts every portal page gets: Prototype, Scriptaculous and Tapestry's own script with its
 * messages in the request's locale. No stylesheets: the portal's layouts bring their own, in place
 * of Tapestry's default.css.
 */
public class ClientInfrastructureImpl implements ClientInfrastructure {

    /**
     * Order matters: Prototype loads before Scriptaculous and its effects, and tapestry.js loads
     * after all of them, since each builds on the earlier ones. SymbolSource expands the
     * ${tapestry.scriptaculous} placeholder at lookup.
     */
    private static final String[] JAVASCRIPT_STACK = {"${tapestry.scriptaculous}/prototype.js",
            "${tapestry.scriptaculous}/scriptaculous.js", "${tapestry.scriptaculous}/effects.js",
            "org/apache/tapestry5/tapestry.js"};

    private static final String MESSAGES = "org/apache/tapestry5/tapestry-messages.js";

    private final SymbolSource symbolSource;
    private final AssetSource assetSource;
    private final ThreadLocale threadLocale;

    public ClientInfrastructureImpl(SymbolSource symbolSource, AssetSource assetSource, ThreadLocale threadLocale) {
        this.symbolSource = symbolSource;
        this.assetSource = assetSource;
        this.threadLocale = threadLocale;
    }

    @Override
    public List<Asset> getJavascriptStack() {
        List<Asset> result = new ArrayList<Asset>();
        for (String path : JAVASCRIPT_STACK) {
            // With a null base resource, the path is resolved on its own rather than relative to
            // another asset.
            result.add(assetSource.getAsset(null, symbolSource.expandSymbols(path), threadLocale.getLocale()));
        }
        // The messages come after tapestry.js and are resolved in the request's locale, so the
        // client gets texts in its language.
        result.add(assetSource.getAsset(null, MESSAGES, threadLocale.getLocale()));
        return result;
    }

    @Override
    public List<Asset> getStylesheetStack() {
        // An empty list, so no default stylesheet is added to pages.
        return Collections.emptyList();
    }
}
