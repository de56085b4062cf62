// Stand-in for the Tapestry IoC module of tapestry5commons (not served by any registry): builds the
// ErrorHandlerSource service that applications contribute ErrorHandlers to
// (contributeErrorHandlerSource(OrderedConfiguration<ErrorHandler<?>>)) and puts it in front of
// Tapestry's RequestExceptionHandler. Load it with @SubModule.
package com.googlecode.tapestry5commons.errors;

import java.io.IOException;

import org.apache.tapestry5.ioc.ServiceBinder;
import org.apache.tapestry5.ioc.annotations.Match;
import org.apache.tapestry5.services.RequestExceptionHandler;

public class ErrorHandlerModule {

    public static void bind(ServiceBinder binder) {
        binder.bind(ErrorHandlerSource.class, ErrorHandlerSourceImpl.class);
    }

    /**
     * An exception that no contributed handler fits, or whose handler fails, goes on to
     * Tapestry's own exception report.
     */
    @Match("RequestExceptionHandler")
    public static RequestExceptionHandler decorateWithErrorHandlerSource(final RequestExceptionHandler delegate,
                                                                         final ErrorHandlerSource errorHandlerSource) {
        return new RequestExceptionHandler() {
            @Override
            public void handleRequestException(Throwable exception) throws IOException {
                if (!errorHandlerSource.handle(exception)) {
                    delegate.handleRequestException(exception);
                }
            }
        };
    }
}
