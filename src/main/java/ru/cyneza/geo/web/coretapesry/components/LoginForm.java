/*
 * Signs a member in by two routes: an ajax event that reads the login and password from request
 * parameters and answers with JSON, and a form submit that binds the fields and leaves a flash
 * message when sign-in fails. Both routes call the authentication service and treat a locked
 * account separately from other authentication failures. The component also builds the social
 * login settings. Their return URL is the site's soclogin address followed by the current request
 * URL, encoded as one string and put into the configured options template.
 */
package ru.cyneza.geo.web.coretapesry.components;

import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.tapestry5security.exceptions.AuthenticationException;
import com.googlecode.tapestry5security.exceptions.LockedAccountException;
import com.googlecode.tapestry5security.standalone.AuthenticationService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.annotations.IncludeStylesheet;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.json.JSONObject;
import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.RequestGlobals;

import ru.cyneza.geo.services.PortalConstants;
import ru.cyneza.geo.services.UserService;
import ru.cyneza.geo.web.closure.IncludeClosureJavaScript;
import ru.cyneza.geo.web.coretapesry.AjaxRequired;
import ru.cyneza.local.ActiveLocale;
import ru.cyneza.pages.LocalizedPage;

@IncludeClosureJavaScript("rs.zapa.layout")
@IncludeStylesheet("classpath:js/closure/goog/css/dialog.css")
public class LoginForm implements LocalizedPage {

    /**
     * %s is the server name. getReturnUrl appends the callback URL after "callbackUrl=".
     */
    private static final String FOR_ULOGIN_AUTH_URL = "http://%s/my/login:soclogin?callbackUrl=";

    /**
     * Bound by the non-ajax form and read by onSuccessFromLoginForm together with passwordString.
     */
    @Property
    private String loginString;

    @Property
    private String passwordString;

    @Inject
    private Request request;

    @SuppressWarnings("unused")
    @Persist(value = "flash")
    @Property
    private String securityMessage;

    @Inject
    private ComponentResources resources;

    @Inject
    private RequestGlobals requestGlobals;

    @Resource
    private DaoManager daoManager;

    @Resource
    @Property
    private PortalConstants portalConstants;

    @Inject
    private AuthenticationService authenticationService;

    @Inject
    private UserService userService;

    @Inject
    private ActiveLocale activeLocale;

    public boolean isLogged() {
        return userService.isLoggedIn();
    }

    /**
     * Answers only XHR requests; a direct navigation here throws. The JSON "result" field is
     * "success", "locked" or "fail".
     */
    @AjaxRequired
    public Object onDoLogin() {
        if (!request.isXHR()) {
            throw new IllegalStateException("Can handle only XHR(ajax) request.");
        }

        // Both values go to the authentication service as they are; a parameter missing from the
        // request is passed on as null.
        String login = request.getParameter("login");
        String password = request.getParameter("password");
        JSONObject json = new JSONObject();
        try {
            authenticationService.login(login, password);
            json.put("result", "success");
        } catch (LockedAccountException e) {
            json.put("result", "locked");

        } catch (AuthenticationException e) {
            json.put("result", "fail");
        }
        return json;
    }

    /**
     * Used for the non-ajax form. The flash message survives the redirect after submit and is
     * shown once.
     */
    public void onSuccessFromLoginForm() {
        try {
            authenticationService.login(loginString, passwordString);
        } catch (LockedAccountException e) {
            securityMessage = "Ваша учетная запись не активна.";

        } catch (AuthenticationException e) {
            securityMessage = "Неправильный логин или пароль.";
        }
    }

    public String getLoginUrl() {
        // The template receives this URI so that ajax requests reach onDoLogin through the doLogin
        // event.
        return resources.createEventLink("doLogin").toURI();
    }

    private String getCallBackUrl() {
        HttpServletRequest request = requestGlobals.getHTTPServletRequest();
        // getRequestURL gives the scheme, host, port and path but not the query string, so any
        // query parameters are missing from the callback.
        return request.getRequestURL().toString();
    }


    public String getUrlSocialAuth() {
        return portalConstants.getuLoginJS();
    }

    /**
     * The configured options template takes one %s, which receives the encoded return URL. The
     * leading "&" appends it to an existing query.
     */
    public String getSocialOptions() {
        return "&" + String.format(portalConstants.getuLoginOptions(), getReturnUrl());
    }

    private String getAuthUrl() {
        String serverName = requestGlobals.getRequest().getServerName();
        return String.format(FOR_ULOGIN_AUTH_URL, serverName);
    }

    private String getReturnUrl() {
        // The callback URL is appended unencoded, and then the whole string is encoded once, so
        // characters such as ":", "/", "?" and "=" become percent escapes ("?" becomes "%3F") and
        // the result fits inside a single query value.
        String eventLink = getAuthUrl() + getCallBackUrl();
        try {
            return URLEncoder.encode(eventLink, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by Java, so this only satisfies the checked exception.
            throw new RuntimeException(e);
        }
    }

    @Override
    public String t(String singular) {
        // activeLocale is used without a null check, and the translation is looked up again on
        // each call.
        return activeLocale.getLocaleTranslation().t(singular);
    }
}
