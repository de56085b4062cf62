/*
 * A Tapestry IoC module that also loads TapestrySecurityModule. It puts the town switch and the
 * authorization filter into the request pipeline in that order. It wraps servlet requests on town
 * subdomains so that a new session's cookie is also issued for the portal's host. It registers the
 * database realm for authentication.
 */
package ru.cyneza.geo.web.portal;

import com.googlecode.daosupport.dao.DaoManagerFactory;
import com.googlecode.tapestry5security.TapestrySecurityModule;
import com.googlecode.tapestry5security.standalone.Realm;

import java.io.IOException;

import javax.persistence.EntityManagerFactory;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.tapestry5.ioc.Configuration;
import org.apache.tapestry5.ioc.OrderedConfiguration;
import org.apache.tapestry5.ioc.annotations.SubModule;
import org.apache.tapestry5.services.HttpServletRequestFilter;
import org.apache.tapestry5.services.HttpServletRequestHandler;
import org.apache.tapestry5.services.RequestFilter;

import ru.cyneza.geo.services.PortalConstants;
import ru.cyneza.geo.web.security.AuthorizationFilter;
import ru.cyneza.realm.DaoRealmTapestrySecurity;

/**
 * Login and access for the portal: users are checked against the database, and every request
 * passes the town switch and the authorization filter.
 */
@SubModule(TapestrySecurityModule.class)
public class PortalAuthorizationModule {

    /**
     * The session cookie name used by servlet containers by default. The extra cookie must carry
     * the same name for the container to recognise it.
     */
    private static final String SESSION_COOKIE = "JSESSIONID";

    public static void contributeRequestHandler(OrderedConfiguration<RequestFilter> configuration,
                                                WebTownSwitchFilter webTownSwitchFilter,
                                                AuthorizationFilter authorizationFilter) {
        // After ErrorFilter, so what they throw reaches the portal's error handlers.
        configuration.add("WebTownSwitch", webTownSwitchFilter, "after:ErrorFilter");
        // Placed after the town switch, so access is checked once any switch of town has been
        // done.
        configuration.add("Authorization", authorizationFilter, "after:WebTownSwitch");
    }

    /**
     * The towns' subdomains share the visitor's session: a session made on one of them gets its
     * cookie for the portal's host too, so that choosing another town leaves the user logged in.
     */
    public static void contributeHttpServletRequestHandler(OrderedConfiguration<HttpServletRequestFilter> configuration,
                                                           final PortalConstants portalConstants) {
        // Placed before StoreIntoGlobals, so the wrapped request is the one Tapestry stores in
        // RequestGlobals and every later filter and page sees.
        configuration.add("SharedSession", new HttpServletRequestFilter() {
            public boolean service(HttpServletRequest request, final HttpServletResponse response,
                                   HttpServletRequestHandler handler) throws IOException {
                // With server name "portal.test", a request for "nvkz.portal.test" is wrapped. A
                // request for "portal.test" itself is passed on unchanged.
                if (!request.getServerName().endsWith("." + portalConstants.getServerName())) {
                    return handler.service(request, response);
                }
                return handler.service(new HttpServletRequestWrapper(request) {
                    // One flag per wrapped request, so the cookie is added at most once per
                    // request however often the session is fetched.
                    private boolean shared;

                    @Override
                    public HttpSession getSession(boolean create) {
                        HttpSession session = super.getSession(create);
                        // isNew() is true while the client has not yet sent the session id back,
                        // so established sessions add no cookie.
                        if (session != null && session.isNew() && !shared) {
                            Cookie cookie = new Cookie(SESSION_COOKIE, session.getId());
                            // With the portal's host as its domain, browsers send the cookie to
                            // that host and to every subdomain of it.
                            cookie.setDomain(portalConstants.getServerName());
                            // Limited to this application's context path.
                            cookie.setPath(getContextPath());
                            response.addCookie(cookie);
                            shared = true;
                        }
                        return session;
                    }

                    @Override
                    public HttpSession getSession() {
                        // HttpServletRequestWrapper's own getSession() goes straight to the
                        // wrapped request. Routing it through getSession(true) keeps the cookie
                        // logic on both entry points.
                        return getSession(true);
                    }
                }, response);
            }
        }, "before:StoreIntoGlobals");
    }

    public static void contributeAuthenticationService(Configuration<Realm> configuration,
                                                       DaoManagerFactory daoManagerFactory,
                                                       EntityManagerFactory entityManagerFactory) {
        // Users are checked by DaoRealmTapestrySecurity, which gets both the DAO factory and the
        // JPA EntityManagerFactory.
        configuration.add(new DaoRealmTapestrySecurity(daoManagerFactory, entityManagerFactory));
    }
}
