// Stand-in for com.googlecode.tapestry5security.exceptions.UnknownAccountException (tapestry5security,
// not served by any registry): a login name no realm knows.
package com.googlecode.tapestry5security.exceptions;

public class UnknownAccountException extends AuthenticationException {

    private static final long serialVersionUID = 1L;

    public UnknownAccountException(String message) {
        super(message);
    }
}
