/*
 * Redirects requests that reach the portal's bare domain to the same URL on the current web town's
 * subdomain. Tapestry calls process for every incoming request. process stores the request in a
 * field and evaluates the conditions in isSendRequest. When all of them hold, it builds the
 * subdomain URL through TapestryRequestCombiner and answers with status 302 and a Location header.
 * The request itself is always returned unchanged, so the rule never rewrites the URL and only
 * writes the response.
 */
package ru.cyneza.geo.web.portal.url;

import com.googlecode.lightstack.log.LoggerFactory;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.Symbol;
import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.RequestGlobals;
import org.apache.tapestry5.services.Response;
import org.apache.tapestry5.urlrewriter.RewriteRuleApplicability;
import org.apache.tapestry5.urlrewriter.URLRewriteContext;
import org.apache.tapestry5.urlrewriter.URLRewriterRule;
import org.slf4j.Logger;

import ru.cyneza.geo.models.playbill.WebTown;
import ru.cyneza.geo.services.PortalConstants;
import ru.cyneza.geo.services.WebTownService;
import ru.cyneza.geo.services.portal.SubdomainService;
import ru.cyneza.geo.web.portal.TapestryRequestCombiner;

/**
 * Redirect to an access from the browser without a subdomain
 */
public class SubdomainUrlRewriter implements URLRewriterRule {

    private static final Logger LOGGER = LoggerFactory.make();

    @Inject
    private SubdomainService subdomainService;

    @Inject
    private PortalConstants portalConstants;

    @Inject
    private WebTownService webTownService;

    @Inject
    private Response response;

    @Inject
    private RequestGlobals requestGlobals;

    @Inject
    @Symbol("coretapestry.portal_application_name")
    private String application;

    /**
     * Set at the start of each process call. The private checks and the redirect log read it, so
     * they only give meaningful results after process has stored the current request.
     */
    private Request request;

    @Override
    public Request process(Request request, URLRewriteContext urlRewriteContext) {
        this.request = request;
        if (isSendRequest()) {
            sendRedirect();
        }
        return request;
    }

    public WebTown getWebTown() {
        return webTownService.getCurrentWebTown();
    }

    @Override
    public RewriteRuleApplicability applicability() {
        // Applied only to incoming requests, never to the links Tapestry generates.
        return RewriteRuleApplicability.INBOUND;
    }

    /**
     * Send redirect to sub domain if domain has no subdomain
     * and request is not POST
     * and visitor is not trying to go to organizations page
     */
    private boolean isSendRequest() {
        // The && chain short-circuits left to right, so a POST request never reaches the domain,
        // subdomain or path checks.
        return !isPostRequest() && isPortalDomain() && !isAlreadyHasSubdomain() && !isExcludedPath();
    }

    private void sendRedirect() {
        try {
            // The subdomain is the current web town's domain name. A null or empty name means no
            // redirect at all, and the request goes on as it is.
            String subdomain = webTownService.getCurrentWebTown().getDomainName();
            if (!StringUtils.isEmpty(subdomain)) {
                redirectToSubDomain(subdomain);
            }
        } catch (IOException e) {
            // An IOException from the redirect is only logged, so the request still proceeds with
            // whatever the response already holds.
            LOGGER.error("IO Exception", e);
        }
    }

    public void redirectToSubDomain(String subdomain) throws IOException {
        // Once the response is committed its headers can no longer change, so in that case nothing
        // is sent.
        if (!response.isCommitted()) {
            String location = TapestryRequestCombiner.getUrlWithSubdomain(portalConstants.getServerName(), subdomain, requestGlobals);
            loggingLocationUrl(location, requestGlobals);
            response.setHeader("Location", location);
            response.setHeader("Content-Type", "text/html;charset=UTF-8");
            // sendError sets status 302 alongside the Location header set above, and the browser
            // follows it to the subdomain URL.
            response.sendError(HttpServletResponse.SC_MOVED_TEMPORARILY, "Moved permanently for adding subdomain");
        }
    }

    /**
     * Reads the stored request, so it must only run from within process.
     */
    private void loggingLocationUrl(String location, RequestGlobals requestGlobals) {
        // Logs the details of redirects whose target contains the "novokuzneck/" path
        if (location.contains("novokuzneck/")) {
            String msg = "WARNING REDIRECT!"
                    + " Application: " + application
                    + "\n Server name: \n" + request.getServerName()
                    + "\n Path : \n" + request.getPath()
                    + "\n requestGlobals: \n" + requestGlobals.getHTTPServletRequest().getRequestURL().toString()
                    + "\n to location: \n" + location;
            LOGGER.error(msg);
        }
    }

    private boolean isPortalDomain() {
        // This is a suffix match: a host equal to the portal server name and any host ending with
        // it both count. That is why the subdomain is checked separately in isAlreadyHasSubdomain.
        return request.getServerName().endsWith(portalConstants.getServerName());
    }

    private boolean isExcludedPath() {
        String requestPath = getRequestPath();
        // A missing URI is treated as empty so the startsWith calls below cannot fail on null.
        if (requestPath == null) {
            requestPath = "";
        }
        // Organization pages, the light version and file requests (as TapestryRequestCombiner
        // decides) keep the bare domain.
        return requestPath.startsWith(portalConstants.getOrganizationPageLink())
                || requestPath.startsWith(portalConstants.getLightVersionLink())
                || TapestryRequestCombiner.isFileRequest(requestGlobals);
    }

    private boolean isPostRequest() {
        return request.getMethod().equals("POST");
    }

    private boolean isAlreadyHasSubdomain() {
        return subdomainService.isSubdomainExist();
    }

    private String getRequestPath() {
        return requestGlobals.getHTTPServletRequest().getRequestURI();
    }
}
