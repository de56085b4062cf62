/*
 * Renders login and logout links. When returnBack is set, setupRender captures the current servlet
 * request into a flash-persisted field. A later login click copies that request into the
 * session-scoped SavedRequest; otherwise the click clears it. Login then navigates to the page
 * named by PageService.
 */
package ru.cyneza.geo.web.coretapesry.components;

import com.googlecode.tapestry5security.PageService;
import com.googlecode.tapestry5security.standalone.AuthenticationService;
import com.googlecode.tapestry5security.utils.SavedRequest;

import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.SessionState;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.RequestGlobals;

import ru.cyneza.local.ActiveLocale;
import ru.cyneza.pages.LocalizedPage;

public class LoginLinkLocalize implements LocalizedPage {

    @Inject
    private ActiveLocale activeLocale;

    @Inject
    private PageService pageService;

    @Inject
    private AuthenticationService authenticationService;

    @Inject
    private RequestGlobals requestGlobals;

    @Parameter(defaultPrefix = "literal", value = "false")
    private boolean returnBack;

    /**
     * Flash persistence keeps the value only until the next request reads it, so it survives into
     * the login action request but not beyond.
     */
    @Persist("flash")
    private SavedRequest requestToReturn;

    @SessionState
    private SavedRequest savedRequest;

    public void setupRender() {
        if (returnBack) {
            requestToReturn = new SavedRequest();
            requestToReturn.set(requestGlobals.getHTTPServletRequest());
        }
    }

    public String onActionFromLogin() {
        // The null check covers a login click that no earlier render of this component prepared,
        // for example after the flash value has already been consumed.
        if (returnBack && requestToReturn != null) {
            savedRequest.set(requestToReturn.get());
        } else {
            savedRequest.clear();
        }
        // Tapestry treats a String result as the name of the page to navigate to.
        return pageService.getLoginPage();
    }

    public void onActionFromLogout() {
        authenticationService.logout();
    }

    @Override
    public String t(String singular) {
            // Unlike Layout.t, there is no null check on activeLocale.
            return activeLocale.getLocaleTranslation().t(singular);
    }
}
