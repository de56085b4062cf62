/*
 * Builds the HTML, script and stylesheet URLs of the header widget for the current request. get()
 * assembles one query string from a setting, the app name, the web town domain, the active locale,
 * a back URL made from the request path without its locale prefix, and the URL-encoded language
 * list. It then appends that string to the same V2 widget base after a different resource segment
 * for each URL.
 */
package ru.cyneza.geo.services.header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.cyneza.geo.services.AppNameService;
import ru.cyneza.geo.services.PortalConstants;
import ru.cyneza.geo.services.WebTownService;
import ru.cyneza.geo.web.coretapesry.ConfigurationValue;
import ru.cyneza.geo.web.coretapesry.pages.LocalizedPageImpl;
import ru.cyneza.local.LanguageUrlCache;
import ru.cyneza.utils.IO;

public class HeaderUrlGetterNew extends LocalizedPageImpl implements HeaderUrlGetter {

    private Logger LOGGER = LoggerFactory.getLogger(getClass());

    private static final String JS_CONTEXT = "js/?";
    private static final String CSS_CONTEXT = "css/?";
    private static final String HEADER_CONTEXT = "html/?";
    /**
     * Six placeholders filled in this order by String.format in get(); "auth" is a bare flag with
     * no value.
     */
    private static final String WIDGET_OPTION = "appname=%s&town=%s&search=%s&locale=%s&auth&backUrl=%s&localePaths=%s";

    @Inject
    private PortalConstants portalConstants;

    @Inject
    private WebTownService webTownService;

    @Inject
    private AppNameService appNameService;

    @Inject
    private HttpServletRequest request;

    @Inject
    private LanguageUrlCache languageUrlCache;

    @Inject
    @ConfigurationValue("hideSearchInHeader")
    private Boolean hideSearchInHeader;

    @Override
    public HeaderUrls get() {
        String searchOpt = "";
        // A missing setting counts as false, because unboxing a null Boolean would throw
        // NullPointerException; when true the search option becomes "off", otherwise it stays
        // empty.
        if (hideSearchInHeader != null && hideSearchInHeader) {
            searchOpt = "off";
        }
        
        String jsonLocales = languageUrlCache.getJSONLanguageList();
        // Splitting "/en/map" gives ["", "en", "map"]; the leading empty element from the initial
        // slash is dropped so index 0 is "en". A URI of "/" splits to an empty list, which the
        // isEmpty check below handles.
        List<String> requestUrlPararameters = Arrays.asList(request.getRequestURI().split("/"));
        if (requestUrlPararameters.size() > 0 && requestUrlPararameters.get(0).equals("")) {
            requestUrlPararameters = requestUrlPararameters.subList(1, requestUrlPararameters.size());
        }

        Locale requestLocale = null;
        if (!requestUrlPararameters.isEmpty()) {
            requestLocale = languageUrlCache.getLocaleByUrlLocale(requestUrlPararameters.get(0));
        }
        String requestUrl = request.getRequestURI();
        if (requestLocale != null) {
            // Removes only the first "/<prefix>" occurrence, e.g. "/en/map" becomes "/map";
            // replaceFirst reads its first argument as a regular expression.
            String locale = "/" + languageUrlCache.getLocaleUrlByLocaleNoServerLocale(requestLocale);
            requestUrl = requestUrl.replaceFirst(locale, "");
        }
        // The "/%s" piece stays literal here, because backUrl is later passed to String.format as
        // an argument, not as the format string.
        String backUrl = IO.combineAll('/', new String[]{"/%s", requestUrl});
        try {
            // UTF-8 is always supported by the JVM, so the catch only logs; if it ran, both values
            // would stay unencoded.
            backUrl = URLEncoder.encode(backUrl, "UTF-8");
            jsonLocales = URLEncoder.encode(jsonLocales, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LOGGER.error("Error encode parameter SSI block" + e.getMessage());
        }
        String options = String.format(WIDGET_OPTION, appNameService.getAppName(), webTownService.getCurrentWebTown().getDomainName(), searchOpt, getActiveLocaleName(), backUrl, jsonLocales);

        // The three URLs differ only in the html, css or js segment; HeaderUrls takes the script
        // URL before the stylesheet URL.
        StringBuilder url = new StringBuilder();
        url.append(portalConstants.getHeaderWidgetResourceUrlV2());
        url.append(HEADER_CONTEXT);
        url.append(options);
        StringBuilder cssUrl = new StringBuilder();
        cssUrl.append(portalConstants.getHeaderWidgetResourceUrlV2());
        cssUrl.append(CSS_CONTEXT);
        cssUrl.append(options);
        StringBuilder jsUrl = new StringBuilder();
        jsUrl.append(portalConstants.getHeaderWidgetResourceUrlV2());
        jsUrl.append(JS_CONTEXT);
        jsUrl.append(options);
        return new HeaderUrls(url.toString(), jsUrl.toString(), cssUrl.toString());
    }
}
