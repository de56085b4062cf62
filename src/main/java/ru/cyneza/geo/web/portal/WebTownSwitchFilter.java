/*
 * Lets any request switch the visitor's current web town by its key before the rest of the request
 * chain runs. The filter reads the "town" parameter and hands a non-blank value to WebTownService.
 * It swallows the IllegalArgumentException that the service throws for a key it doesn't know, and
 * it always passes the request on.
 */
package ru.cyneza.geo.web.portal;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.RequestFilter;
import org.apache.tapestry5.services.RequestHandler;
import org.apache.tapestry5.services.Response;

import ru.cyneza.geo.services.WebTownService;

/**
 * A request with the parameter "town" (a web town key, e.g. "?town=nvkz") makes that town the
 * current one, so the town cookie is written; an unknown key is ignored.
 */
public class WebTownSwitchFilter implements RequestFilter {

    public static final String TOWN_PARAMETER = "town";

    private final WebTownService webTownService;

    public WebTownSwitchFilter(WebTownService webTownService) {
        this.webTownService = webTownService;
    }

    @Override
    public boolean service(Request request, Response response, RequestHandler handler) throws IOException {
        String key = request.getParameter(TOWN_PARAMETER);
        // A blank or missing parameter skips the lookup, so ordinary requests never touch the
        // service.
        if (StringUtils.isNotBlank(key)) {
            try {
                webTownService.setCurrentWebTownByKey(key);
            } catch (IllegalArgumentException e) {
                // not a town key: the current town stays
            }
        }
        // This runs whether or not the switch happened, so the filter never ends a request itself.
        return handler.service(request, response);
    }
}
