// Stand-in for com.googlecode.tapestry5security.exceptions.AuthenticationException (tapestry5security,
// not served by any registry): a login that failed.
package com.googlecode.tapestry5security.exceptions;

public class AuthenticationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public AuthenticationException(String message) {
        super(message);
    }
}
