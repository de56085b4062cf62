// Stand-in for com.googlecode.tapestry5commons.utils.HttpException (tapestry5commons, not served by
// any registry): an unchecked exception that carries the HTTP status the request should end with.
package com.googlecode.tapestry5commons.utils;

public class HttpException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final int statusCode;

    public HttpException(int statusCode) {
        super("HTTP " + statusCode);
        this.statusCode = statusCode;
    }

    public HttpException(Throwable cause, int statusCode) {
        super("HTTP " + statusCode, cause);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
