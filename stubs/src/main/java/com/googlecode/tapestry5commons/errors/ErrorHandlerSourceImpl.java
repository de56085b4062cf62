// Stand-in for the ErrorHandlerSource service of tapestry5commons (not served by any registry).
package com.googlecode.tapestry5commons.errors;

import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.Response;
import org.slf4j.Logger;

public class ErrorHandlerSourceImpl implements ErrorHandlerSource {

    private final Map<Class<?>, ErrorHandler<?>> handlers = new LinkedHashMap<Class<?>, ErrorHandler<?>>();

    private final Request request;

    private final Response response;

    private final Logger logger;

    /**
     * Of several handlers for one class, the first in the configuration's order is kept. The list
     * is raw because Tapestry 5.1 only reads a plain class as the type of a configuration.
     */
    @SuppressWarnings("rawtypes")
    public ErrorHandlerSourceImpl(List<ErrorHandler> configuration, Request request, Response response,
                                  Logger logger) {
        for (ErrorHandler<?> handler : configuration) {
            Class<?> exceptionClass = handler.getExceptionClass();
            if (handlers.containsKey(exceptionClass)) {
                logger.warn("A second ErrorHandler for " + exceptionClass.getName() + " is ignored: " + handler);
            } else {
                handlers.put(exceptionClass, handler);
            }
        }
        this.request = request;
        this.response = response;
        this.logger = logger;
    }

    @Override
    public ErrorHandler<?> getHandler(Throwable exception) {
        Match match = findMatch(exception);
        return match == null ? null : match.handler;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean handle(Throwable exception) throws IOException {
        Match match = findMatch(exception);
        if (match == null) {
            return false;
        }
        ErrorHandler handler = match.handler;
        if (request.isXHR()) {
            int status = handler.getResponseStatusForXHR(match.exception);
            if (status >= 500) {
                logger.error("XHR request to " + request.getPath() + " failed", exception);
            }
            response.sendError(status, match.exception.getMessage());
            return true;
        }
        try {
            handler.handle(match.exception);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            logger.error("ErrorHandler for " + handler.getExceptionClass().getName() + " failed", e);
            return false;
        }
        return true;
    }

    /**
     * Walks the chain of causes from the outermost exception inwards and, for each exception, its
     * classes from its own up to Throwable. The handler for the deepest class (the most derived one)
     * wins; of equally deep classes, the one met first. It receives the exception it matched.
     */
    private Match findMatch(Throwable exception) {
        Match best = null;
        Map<Throwable, Boolean> seen = new IdentityHashMap<Throwable, Boolean>();
        for (Throwable current = exception; current != null && !seen.containsKey(current);
                current = current.getCause()) {
            seen.put(current, Boolean.TRUE);
            for (Class<?> type = current.getClass(); type != null; type = type.getSuperclass()) {
                ErrorHandler<?> handler = handlers.get(type);
                if (handler != null) {
                    int depth = depth(type);
                    if (best == null || depth > best.depth) {
                        best = new Match(handler, current, depth);
                    }
                    break;
                }
            }
        }
        return best;
    }

    private static int depth(Class<?> type) {
        int depth = 0;
        for (Class<?> parent = type.getSuperclass(); parent != null; parent = parent.getSuperclass()) {
            depth++;
        }
        return depth;
    }

    private static final class Match {

        private final ErrorHandler<?> handler;

        private final Throwable exception;

        private final int depth;

        private Match(ErrorHandler<?> handler, Throwable exception, int depth) {
            this.handler = handler;
            this.exception = exception;
            this.depth = depth;
        }
    }
}
