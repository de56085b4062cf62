/*
 * Implements AppNameService by holding the value that Tapestry IOC injects from the
 * PORTAL_APPLICATION_NAME symbol at construction.
 */
package ru.cyneza.geo.services.impl;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.Symbol;

import ru.cyneza.geo.services.AppNameService;
import ru.cyneza.geo.web.portal.PortalModule;

/**
 * The application name is the symbol coretapestry.portal_application_name (web.xml).
 */
public class AppNameServiceImpl implements AppNameService {

    private final String appName;

    /**
     * The symbol is resolved once, at injection, and the name stays fixed for the life of the
     * service.
     */
    public AppNameServiceImpl(@Inject @Symbol(PortalModule.PORTAL_APPLICATION_NAME) String appName) {
        this.appName = appName;
    }

    @Override
    public String getAppName() {
        return appName;
    }
}
