/*
 * A SubdomainServiceImpl for the portal. Its constructor hands the request globals, configuration,
 * portal constants and town service straight to the parent, and all subdomain behaviour is
 * inherited unchanged.
 */
package ru.cyneza.geo.services.impl;

import name.xibyte.jsconfiguration.Configuration;

import org.apache.tapestry5.services.RequestGlobals;

import ru.cyneza.geo.services.PortalConstants;
import ru.cyneza.geo.services.WebTownService;

/**
 * The portal's subdomain service: every first label of a three-label host is a town subdomain.
 */
public class PortalSubdomainServiceImpl extends SubdomainServiceImpl {

    public PortalSubdomainServiceImpl(RequestGlobals requestGlobals, Configuration configuration,
                                      PortalConstants portalConstants, WebTownService webTownService) {
        super(requestGlobals, configuration, portalConstants, webTownService);
    }
}
