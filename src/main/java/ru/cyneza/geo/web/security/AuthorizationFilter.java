/*
 * Guards the admin pages at the request level, before any page handling. A path under /admin/ is
 * checked against the current user's roles. A visitor without the admin role is sent away by
 * throwing HttpRedirectException with the absolute URL of the login page that PageService names.
 * The role check looks at the user's roles and one level of their children.
 */
package ru.cyneza.geo.web.security;

import com.googlecode.tapestry5security.PageService;

import java.io.IOException;

import org.apache.tapestry5.services.PageRenderLinkSource;
import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.RequestFilter;
import org.apache.tapestry5.services.RequestHandler;
import org.apache.tapestry5.services.Response;

import ru.cyneza.geo.models.BasicRoles;
import ru.cyneza.geo.models.Role;
import ru.cyneza.geo.models.User;
import ru.cyneza.geo.services.UserService;
import ru.cyneza.geo.web.exceptions.HttpRedirectException;

/**
 * The pages of the "admin" folder are for administrators: any other visitor is redirected to the
 * login page.
 */
public class AuthorizationFilter implements RequestFilter {

    /**
     * The trailing slash is part of the prefix, so a path such as "/administration" is not treated
     * as an admin page.
     */
    private static final String ADMIN_FOLDER = "/admin/";

    private final UserService userService;

    private final PageService pageService;

    private final PageRenderLinkSource pageRenderLinkSource;

    public AuthorizationFilter(UserService userService, PageService pageService,
                               PageRenderLinkSource pageRenderLinkSource) {
        this.userService = userService;
        this.pageService = pageService;
        this.pageRenderLinkSource = pageRenderLinkSource;
    }

    @Override
    public boolean service(Request request, Response response, RequestHandler handler) throws IOException {
        // The path is lowercased first, so "/Admin/Users" is guarded too. The current user is
        // fetched only for admin paths.
        if (request.getPath().toLowerCase().startsWith(ADMIN_FOLDER) && !isAdmin(userService.getCurrentUser())) {
            // Throwing instead of returning stops the chain, so the page handler never runs for a
            // refused request.
            throw new HttpRedirectException(
                    pageRenderLinkSource.createPageRenderLink(pageService.getLoginPage()).toAbsoluteURI());
        }
        return handler.service(request, response);
    }

    /**
     * A null user (nobody logged in) is never an admin. A role counts when its own name, or the
     * name of one of its direct children, equals the ADMIN key. Grandchildren are not searched.
     */
    private boolean isAdmin(User user) {
        if (user == null) {
            return false;
        }
        for (Role role : user.getRoles()) {
            if (BasicRoles.ADMIN.getKey().equals(role.getName())) {
                return true;
            }
            for (Role child : role.getChildrens()) {
                if (BasicRoles.ADMIN.getKey().equals(child.getName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
