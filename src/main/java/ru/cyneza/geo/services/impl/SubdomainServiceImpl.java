/*
 * Works out the city subdomain of the current request's host and builds links that carry a chosen
 * subdomain. The host is read from Tapestry's RequestGlobals on each call, so the methods that use
 * it give answers for the request being served. One regular expression is shared by
 * getSubdomainFromUrl and removeSubdomainFromUrl, and both getSubdomain and getPageWithSubdomain
 * are built on those two. The canonical link comes instead from the current web town's domain name
 * plus the portal server name.
 */
package ru.cyneza.geo.services.impl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import name.xibyte.jsconfiguration.Configuration;

import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.RequestGlobals;

import ru.cyneza.geo.services.PortalConstants;
import ru.cyneza.geo.services.WebTownService;
import ru.cyneza.geo.services.portal.SubdomainService;

public abstract class SubdomainServiceImpl implements SubdomainService
{

    /**
     * Matches a host of exactly three dot-separated labels and captures the first:
     * "moscow.example.org" gives "moscow", while "example.org" or "a.b.c.d" do not match.
     */
    private Pattern pattern = Pattern.compile("^([^.]+)\\.[^.]+\\.[^.]+$");
    private RequestGlobals requestGlobals;
    private boolean productionMode;
    private final PortalConstants portalConstants;
    private final WebTownService webTownService;

    public SubdomainServiceImpl(RequestGlobals requestGlobals, Configuration configuration,
                                PortalConstants portalConstants, WebTownService webTownService)
    {
        this.requestGlobals = requestGlobals;
        this.portalConstants = portalConstants;
        this.webTownService = webTownService;
        // Read once at construction from "app.productionMode"; canUseSubdomains only reports it.
        productionMode = configuration.get(boolean.class, new Object[]{"app.productionMode"});
    }

    @Override
    public String getSubdomain()
    {
        return getSubdomainFromUrl(requestGlobals.getRequest().getServerName());
    }

    @Override
    public String getSubdomainFromUrl(String url)
    {
        // A null result means the host does not have exactly three labels, so isSubdomainExist is
        // false for such hosts.
        Matcher matcher = pattern.matcher(url);
        if (matcher.find())
            return matcher.group(1);
        return null;
    }

    @Override
    public String removeSubdomainFromUrl(String url)
    {
        Matcher matcher = pattern.matcher(url);
        if (matcher.find())
        {
            String subdomain = matcher.group(1);
            if (isValidSubdomain(subdomain))
                return url.replaceFirst(Pattern.quote(subdomain + "."), "");
        }
        return url;
    }

    @Override
    public String getPageWithSubdomain(String subdomain)
    {
        Request request = requestGlobals.getRequest();
        String serverName = request.getServerName();
        if (isValidSubdomain(subdomain))
        {
            String newServerName = subdomain + "." + removeSubdomainFromUrl(serverName);
            return "http://" + newServerName + request.getContextPath();
        }
        else
            return "http://" + serverName + request.getContextPath();
    }

    @Override
    public boolean isSubdomainExist()
    {
        return getSubdomain() != null;
    }

    @Override
    public boolean canUseSubdomains()
    {
        return productionMode;
    }

    @Override
    public boolean isValidSubdomain(String subdomain)
    {
        return true;
    }

    @Override
    public String getCanonicalLink()
    {
        return "http://" + webTownService.getCurrentWebTown().getDomainName() + ("." + portalConstants.getServerName()) + "/";
    }

}
