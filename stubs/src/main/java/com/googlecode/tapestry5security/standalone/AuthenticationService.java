// Stand-in for com.googlecode.tapestry5security.standalone.AuthenticationService (tapestry5security,
// not served by any registry): logs a user in and out of the current HTTP session.
package com.googlecode.tapestry5security.standalone;

import com.googlecode.tapestry5security.exceptions.AuthenticationException;

public interface AuthenticationService {

    /**
     * Checks the login against the contributed realms and, when it passes, keeps the user in the
     * HTTP session. Throws UnknownAccountException for a login no realm knows, AuthenticationException
     * for a wrong password and LockedAccountException for a locked account.
     */
    void login(String username, String password) throws AuthenticationException;

    /**
     * Forgets the logged-in user of the current session; does nothing when nobody is logged in.
     */
    void logout();
}
