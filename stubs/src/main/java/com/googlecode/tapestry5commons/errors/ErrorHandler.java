// Stand-in for com.googlecode.tapestry5commons.errors.ErrorHandler (tapestry5commons, not served by
// any registry): handles the exceptions of one class that a request throws. Handlers are contributed
// to the ErrorHandlerSource service (see ErrorHandlerModule).
package com.googlecode.tapestry5commons.errors;

public interface ErrorHandler<T extends Throwable> {

    /**
     * The exception class this handler is for; subclasses match too, unless a handler exists
     * for a more specific class.
     */
    Class<T> getExceptionClass();

    /**
     * The HTTP status sent instead of calling handle when the request is an XHR request.
     */
    int getResponseStatusForXHR(T exception);

    /**
     * Writes the response for a non-XHR request.
     */
    void handle(T exception) throws Exception;
}
