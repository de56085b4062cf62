// Stand-in for the ErrorHandlerSource service of tapestry5commons (not served by any registry): holds
// the contributed ErrorHandlers and answers a failed request with the one that fits its exception.
package com.googlecode.tapestry5commons.errors;

import java.io.IOException;

public interface ErrorHandlerSource {

    /**
     * The handler for the most specific class found in the exception's class hierarchy and its
     * chain of causes, or null when no contributed handler fits.
     */
    ErrorHandler<?> getHandler(Throwable exception);

    /**
     * Answers the current request with the fitting handler: an XHR request gets the handler's
     * status code, any other request is handed to the handler. Returns false, having written
     * nothing, when no handler fits.
     */
    boolean handle(Throwable exception) throws IOException;
}
