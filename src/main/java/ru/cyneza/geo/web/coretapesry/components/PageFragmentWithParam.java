/*
 * Loads a portal layout fragment for the current page and writes it raw, after replacing every
 * literal occurrence of paramName with replacement (plain text, not a pattern). The page name is
 * always derived from the application symbol and the containing page. The branch falls back to the
 * web town service when it is not bound. When the layout is non-empty, beginRender returns false,
 * so Tapestry skips the component's own template and body. An empty layout returns true, which
 * lets that template render instead as a fallback.
 */
package ru.cyneza.geo.web.coretapesry.components;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.MarkupWriter;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.Symbol;

import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.services.WebTownService;
import ru.cyneza.geo.services.portal.PortalLayoutService;
import ru.cyneza.local.ActiveLocale;

public class PageFragmentWithParam {

    @Inject
    private ComponentResources resources;

    @Inject
    private ActiveLocale activeLocale;

    @Parameter(required = true, allowNull = false, defaultPrefix = "literal")
    private String ident;

    @Parameter(required = true, allowNull = false)
    private String paramName;

    @Parameter
    private RSBranch rsBranch;

    @Parameter(required = true, allowNull = false)
    private String replacement;

    @Inject
    private WebTownService webTownService;

    @Inject
    private PortalLayoutService portalLayoutService;

    @Inject
    @Symbol("coretapestry.portal_application_name")
    private String application;


    boolean beginRender(MarkupWriter writer) {
        String pageName = application+'/'+resources.getPageName();

        if (rsBranch==null) {
            rsBranch = webTownService.getBranch();
        }

        String layout = portalLayoutService.getPortalLayoutContent(ident, pageName, rsBranch, activeLocale.get());
        if (!layout.isEmpty()) {
            // Replaces every occurrence, e.g. paramName "{city}" with replacement "Omsk" turns "in
            // {city}, {city}" into "in Omsk, Omsk".
            layout = layout.replace(paramName, replacement);
            writer.writeRaw(layout);
            return false;
        }

        return true;
    }

}
