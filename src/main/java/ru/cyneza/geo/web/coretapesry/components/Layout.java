/*
 * Supplies the shared page frame: render-time properties and getters the template reads (title,
 * description, active-webapp class, user, towns, branch, header asset URLs, translated strings)
 * plus two action handlers. Logout ends the session through the authentication service and
 * redirects to the servlet context path. Changing town stores the chosen town, then sends the
 * visitor to that town's subdomain or returns afterChangeTown. Header URLs are loaded once from
 * the selector service and shared by three getters. getUrlText makes a blocking HTTP call to a
 * links service built from the current host and path, giving an empty string on failure.
 */
package ru.cyneza.geo.web.coretapesry.components;

import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.lightstack.log.LoggerFactory;
import com.googlecode.tapestry5security.standalone.AuthenticationService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.apache.tapestry5.Block;
import org.apache.tapestry5.Link;
import org.apache.tapestry5.annotations.Cached;
import org.apache.tapestry5.annotations.IncludeJavaScriptLibrary;
import org.apache.tapestry5.annotations.IncludeStylesheet;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.internal.services.LinkImpl;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.AssetSource;
import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.RequestGlobals;
import org.apache.tapestry5.services.Response;
import org.slf4j.Logger;

import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.User;
import ru.cyneza.geo.models.playbill.WebTown;
import ru.cyneza.geo.services.AppNameService;
import ru.cyneza.geo.services.PortalConstants;
import ru.cyneza.geo.services.UserService;
import ru.cyneza.geo.services.WebTownService;
import ru.cyneza.geo.services.header.HeaderSelectorService;
import ru.cyneza.geo.services.header.HeaderUrls;
import ru.cyneza.geo.web.closure.IncludeRegularJavaScript;
import ru.cyneza.geo.web.portal.TapestryRequestCombiner;
import ru.cyneza.local.ActiveLocale;
import ru.cyneza.pages.LocalizedPage;

/**
 * This is an embedded component that provides the structure for every page in
 * the application.
 */

@IncludeJavaScriptLibrary({"${tapestry.scriptaculous}/prototype.js", "${tapestry.scriptaculous}/effects.js",
        "classpath:js/jqueryCompiled.js", "classpath:portal/js/iepngfix_tilebg.js"})
@IncludeRegularJavaScript("classpath:js/googRequire.js")
@IncludeStylesheet({"classpath:portal/css/reset.css", "classpath:js/closure/goog/css/dialog.css", "classpath:portal/css/general.css"})
public class Layout implements LocalizedPage {

    // getUrlText fills the first %s with the request server name and the second with the context
    // path joined to the page path.
    private static final String URL_FROM = "http://links.portal.example/links/get.php?host=%s&uri=%s";
    // Handed to the template unchanged through getParamName.
    private static final String REPLACEMENT_PARAM = "$[from4georu]";

    @Inject
    private ActiveLocale activeLocale;

    private static final Logger LOGGER = LoggerFactory.make();

    // The page title, for the <title> element and the <h1> element.
    @Parameter(required = true, defaultPrefix = "literal")
    private String title;

    @Parameter(defaultPrefix = "literal")
    private String metadescription;

    @Property
    @Parameter(required = false)
    private String canonical;

    // Not a caller parameter; beginRender sets it on each render from AppNameService.
    @Property
    private String pageName;

    @Property
    @Parameter
    private Block header;

    @Property
    @Parameter
    private Block additionalElements;

    // Compared in getWebappCSSName against the name each menu entry passes in.
    @Property
    @Parameter(defaultPrefix = "literal", allowNull = false, required = true)
    private String webapp;

    @Resource
    @Property
    private PortalConstants portalConstants;

    @Resource
    private UserService userService;

    @Resource
    private DaoManager daoManager;

    @Resource
    private WebTownService webTownService;

    @Inject
    private RequestGlobals requestGlobals;

    // Read only by onActionFromChangeTown, when no domain redirect is needed.
    @Parameter(defaultPrefix = "literal")
    private String afterChangeTown;

    @Property
    private WebTown varTown;

    @Inject
    private Response response;

    @Inject
    private Request request;

    @Inject
    private AuthenticationService authenticationService;

    @Inject
    private AppNameService appNameService;

    @Inject
    private HeaderSelectorService headerSelectorService;

    @Inject
    private AssetSource assetSource;

    // Stays null until getHeaderUrls first runs, then is reused so the selector service is queried
    // only while the field is null.
    private HeaderUrls headerUrls;

    public void beginRender() {
        this.pageName = appNameService.getAppName();
    }

    // Logout runs only for a logged-in user, so an anonymous click just redirects. The returned
    // Link carries the context path, for example "/app" for a deployment under /app, and Tapestry
    // sends it as a redirect.
    public Link onActionFromLogout() {
        if (userService.isLoggedIn()) {
            authenticationService.logout();
        }
        /* Ищем текущую папку */
        HttpServletRequest request = requestGlobals.getHTTPServletRequest();
        String path = request.getContextPath();
        return new LinkImpl(path, false, false, response, null);
    }

    // getRequestURL leaves out the query string, so a request to "/app/page?x=1" gives
    // "callbackUrl=" followed by the scheme, host and "/app/page".
    public String getCallBackUrl() {
        HttpServletRequest request = requestGlobals.getHTTPServletRequest();
        return "callbackUrl=" + request.getRequestURL().toString();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return metadescription;
    }

    public void setDescription(String description) {
        metadescription = description;
    }

    // With webapp "map", getWebappCSSName("map") gives "active color_main" and any other name
    // gives "". A null argument throws NullPointerException, because equals is called on it.
    public String getWebappCSSName(String currentWebapp) {
        if (currentWebapp.equals(webapp)) {
            return "active color_main";
        } else {
            return "";
        }
    }

    public User getCurrentUser() {
        return userService.getCurrentUser();
    }

    public boolean isLoggedIn() {
        return userService.isLoggedIn();
    }

    // The towns the visitor may choose, once per render.
    @Cached
    public List<WebTown> getTowns() {
        return daoManager.getGenericDao().findAllByProperty(WebTown.class, "enabled", true);
    }

    // The town is stored before navigating. A String result is treated as a page name, and a null
    // afterChangeTown re-renders the current page. The visitor goes on to the chosen town's
    // subdomain, which wins over the cookie, unless already there.
    Object onActionFromChangeTown(Long townId) throws MalformedURLException {
        // A townId with no row gives a null town, and the later dereferences of town throw.
        WebTown town = daoManager.getGenericDao().findById(WebTown.class, townId);
        webTownService.setCurrentWebTown(town);
        WebTown domainTown = webTownService.getWebTownByDomain();
        // Ids are compared instead of entity objects, and a domain that maps to no town also
        // redirects. Tapestry treats a returned URL as an external redirect.
        if (domainTown == null || !domainTown.getId().equals(town.getId())) {
            return new URL(TapestryRequestCombiner.getUrlWithSubdomain(portalConstants.getServerName(), town.getDomainName(), requestGlobals));
        }
        return afterChangeTown;
    }

    @Cached
    public RSBranch getBranch() {
        return webTownService.getBranch();
    }

    // @Cached runs the remote fetch once even if the template reads urlText several times. The
    // body is read as UTF-8, and an IOException is only logged, so callers get "".
    @Cached
    public String getUrlText() {
        String result = "";

        String uriParam = request.getContextPath() + request.getPath();
        String requestUrl = String.format(URL_FROM, request.getServerName(), uriParam);
        try {
            URL url = new URL(requestUrl);
            URLConnection openConnection = url.openConnection();
            result = IOUtils.toString(openConnection.getInputStream(), "UTF-8");
        } catch (IOException e) {
            LOGGER.error("Error read content from url: " + requestUrl);
        }

        return result;
    }

    public String getParamName() {
        return REPLACEMENT_PARAM;
    }

    // The three header getters share the lazily loaded HeaderUrls.
    public String getUrlHeader() {
        return getHeaderUrls().getUrlContent();
    }

    public String getCssUrl() {
        return getHeaderUrls().getCssUrl();
    }

    public String getJsUrl() {
        return getHeaderUrls().getJsUrl();
    }

    public String getLoginParam() {
        return "<login></login>";
    }

    private HeaderUrls getHeaderUrls() {
        if (headerUrls == null) {
            headerUrls = headerSelectorService.getHeaderUrls();
        }
        return headerUrls;
    }

    // Without an injected ActiveLocale, the key comes back untranslated; for example, t("Login")
    // returns "Login".
    @Override
    public String t(String singular) {
        if (activeLocale != null) {
            return activeLocale.getLocaleTranslation().t(singular);
        }
        return singular;
    }

    // Unlike t, this has no null check, so a missing ActiveLocale throws here.
    public String getActiveLocaleName() {
        return activeLocale.getLocaleName();
    }

    public String getGlobalContext() {
        return portalConstants.getGlobalContext();
    }

}
