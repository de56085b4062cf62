/*
 * Builds the legacy header URLs from the web resource base, using the current branch id and app
 * name. The HTML URL carries them as branch and app parameters after type=header, while the script
 * and stylesheet URLs share a separate branch and pageName query.
 */
package ru.cyneza.geo.services.header;

import org.apache.tapestry5.ioc.annotations.Inject;

import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.services.AppNameService;
import ru.cyneza.geo.services.PortalConstants;
import ru.cyneza.geo.services.WebTownService;

public class HeaderUrlGetterOld implements HeaderUrlGetter {

    private static final String CONTEXT_URL = "html/?type=header&branch=%s&app=%s&page=";
    private static final String WEB_OPTIONS = "branch=%s&pageName=%s";
    @Inject
    private PortalConstants portalConstants;
    @Inject
    private WebTownService webTownService;
    @Inject
    private AppNameService appNameService;

    @Override
    public HeaderUrls get() {
        // The branch is dereferenced for its id, so get() needs a current branch to exist.
        RSBranch rsBranch = webTownService.getBranch();

        StringBuilder url = new StringBuilder();
        url.append(portalConstants.getWebResource());
        url.append(String.format(CONTEXT_URL, rsBranch.getId(), appNameService.getAppName()));
        // pageName receives the app name, so the css and js queries read
        // branch=<id>&pageName=<app>.
        String webOptions = String.format(WEB_OPTIONS, rsBranch.getId(), appNameService.getAppName());
        StringBuilder cssUrl = new StringBuilder();
        cssUrl.append(portalConstants.getWebResource());
        cssUrl.append("css/?");
        cssUrl.append(webOptions);
        StringBuilder jsUrl = new StringBuilder();
        jsUrl.append(portalConstants.getWebResource());
        jsUrl.append("js/?");
        jsUrl.append(webOptions);
        return new HeaderUrls(url.toString(), jsUrl.toString(), cssUrl.toString());
    }
}
