package ru.cyneza.geo.web.portal;

import com.googlecode.daosupport.dao.DaoManagerFactory;
import com.googlecode.tapestry5security.TapestrySecurityModule;
import com.googlecode.tapestry5security.standalone.Realm;

import javax.persistence.EntityManagerFactory;

import org.apache.tapestry5.ioc.Configuration;
import org.apache.tapestry5.ioc.OrderedConfiguration;
import org.apache.tapestry5.ioc.annotations.SubModule;
import org.apache.tapestry5.services.RequestFilter;

import ru.cyneza.geo.web.security.AuthorizationFilter;
import ru.cyneza.realm.DaoRealmTapestrySecurity;

/**
 * Login and access for the portal: users are checked against the database, and every request
 * passes the town switch and the authorization filter.
 */
@SubModule(TapestrySecurityModule.class)
public class PortalAuthorizationModule {

    public static void contributeRequestHandler(OrderedConfiguration<RequestFilter> configuration,
                                                WebTownSwitchFilter webTownSwitchFilter,
                                                AuthorizationFilter authorizationFilter) {
        // After ErrorFilter, so what they throw reaches the portal's error handlers.
        configuration.add("WebTownSwitch", webTownSwitchFilter, "after:ErrorFilter");
        configuration.add("Authorization", authorizationFilter, "after:WebTownSwitch");
    }

    public static void contributeAuthenticationService(Configuration<Realm> configuration,
                                                       DaoManagerFactory daoManagerFactory,
                                                       EntityManagerFactory entityManagerFactory) {
        configuration.add(new DaoRealmTapestrySecurity(daoManagerFactory, entityManagerFactory));
    }
}
