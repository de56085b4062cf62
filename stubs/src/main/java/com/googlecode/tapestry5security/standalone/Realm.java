// Stand-in for com.googlecode.tapestry5security.standalone.Realm (tapestry5security, not served by any
// registry): where the AuthenticationService looks accounts up. Realms are contributed to the
// AuthenticationService service (see TapestrySecurityModule).
package com.googlecode.tapestry5security.standalone;

import java.util.Set;

import com.googlecode.tapestry5security.exceptions.UnknownAccountException;

public interface Realm {

    boolean exists(String username);

    boolean credentialMatch(String username, Object credential) throws UnknownAccountException;

    boolean locked(String username) throws UnknownAccountException;

    Set<String> getRoles(String username) throws UnknownAccountException;
}
