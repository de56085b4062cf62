// Stand-in for the AuthenticationService of tapestry5security (not served by any registry).
package com.googlecode.tapestry5security.standalone;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.Session;

import com.googlecode.tapestry5security.exceptions.AuthenticationException;
import com.googlecode.tapestry5security.exceptions.LockedAccountException;
import com.googlecode.tapestry5security.exceptions.UnknownAccountException;

public class AuthenticationServiceImpl implements AuthenticationService {

    /**
     * Session attribute holding the login name of the logged-in user.
     */
    public static final String USER_NAME_ATTRIBUTE = "userName";

    /**
     * Session attribute holding the role names (a Set of String) of the logged-in user.
     */
    public static final String USER_ROLES_ATTRIBUTE = "userRoles";

    private final Collection<Realm> realms;

    private final Request request;

    public AuthenticationServiceImpl(Collection<Realm> realms, Request request) {
        this.realms = realms;
        this.request = request;
    }

    @Override
    public void login(String username, String password) throws AuthenticationException {
        if (username == null || username.trim().isEmpty()) {
            throw new UnknownAccountException("No login given");
        }
        Realm realm = findRealm(username);
        if (realm == null) {
            throw new UnknownAccountException("User '" + username + "' not found");
        }
        // The password is checked before the lock, so only someone who knows it learns the
        // account is locked.
        if (password == null || !realm.credentialMatch(username, password)) {
            throw new AuthenticationException("Wrong password for user '" + username + "'");
        }
        if (realm.locked(username)) {
            throw new LockedAccountException("User '" + username + "' is locked");
        }
        Set<String> roles = new HashSet<String>();
        Set<String> realmRoles = realm.getRoles(username);
        if (realmRoles != null) {
            roles.addAll(realmRoles);
        }

        Session session = request.getSession(true);
        session.setAttribute(USER_NAME_ATTRIBUTE, username);
        session.setAttribute(USER_ROLES_ATTRIBUTE, roles);
    }

    @Override
    public void logout() {
        Session session = request.getSession(false);
        if (session != null && !session.isInvalidated()) {
            session.setAttribute(USER_NAME_ATTRIBUTE, null);
            session.setAttribute(USER_ROLES_ATTRIBUTE, null);
        }
    }

    /**
     * The first realm, in contribution order, that knows the login.
     */
    private Realm findRealm(String username) {
        for (Realm realm : realms) {
            if (realm.exists(username)) {
                return realm;
            }
        }
        return null;
    }
}
