// Stand-in for com.googlecode.tapestry5security.exceptions.LockedAccountException (tapestry5security,
// not served by any registry): the account exists and the password matched, but it is locked.
package com.googlecode.tapestry5security.exceptions;

public class LockedAccountException extends AuthenticationException {

    private static final long serialVersionUID = 1L;

    public LockedAccountException(String message) {
        super(message);
    }
}
