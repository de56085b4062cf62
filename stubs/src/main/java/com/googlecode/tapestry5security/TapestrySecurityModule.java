// Stand-in for the Tapestry IoC module of tapestry5security (not served by any registry): builds
// AuthenticationService from the Realms contributed to it
// (contributeAuthenticationService(Configuration<Realm>)) and PageService from the LOGIN_PAGE
// symbol. Load it with @SubModule.
package com.googlecode.tapestry5security;

import org.apache.tapestry5.ioc.MappedConfiguration;
import org.apache.tapestry5.ioc.ServiceBinder;

import com.googlecode.tapestry5security.standalone.AuthenticationService;
import com.googlecode.tapestry5security.standalone.AuthenticationServiceImpl;

public class TapestrySecurityModule {

    /**
     * Symbol naming the login page; "Login" unless the application says otherwise.
     */
    public static final String LOGIN_PAGE = "tapestry5security.loginpage";

    public static void bind(ServiceBinder binder) {
        binder.bind(AuthenticationService.class, AuthenticationServiceImpl.class);
        binder.bind(PageService.class, PageServiceImpl.class);
    }

    public static void contributeFactoryDefaults(MappedConfiguration<String, String> configuration) {
        configuration.add(LOGIN_PAGE, "Login");
    }
}
