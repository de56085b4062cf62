/*
 * Named values for the current visitor, read with a fallback. Reading or removing never creates a
 * session; only storing a value does.
 */
package ru.cyneza.geo.services.impl.session;

import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.Session;

import ru.cyneza.geo.services.session.LocalSessionDispatcher;

/**
 * Keeps the values in the HTTP session of the current request; the session is created when a
 * value is first stored.
 */
public class LocalSessionDispatcherImpl implements LocalSessionDispatcher {

    private final Request request;

    public LocalSessionDispatcherImpl(Request request) {
        this.request = request;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getAttribute(String name, T defaultValue) {
        Session session = request.getSession(false);
        Object value = session == null ? null : session.getAttribute(name);
        // A missing session, a missing attribute and a stored null all give defaultValue. A value
        // of a type other than T fails with a ClassCastException at the caller.
        return value == null ? defaultValue : (T) value;
    }

    @Override
    public void setAttribute(String name, Object value) {
        request.getSession(true).setAttribute(name, value);
    }

    @Override
    public void removeAttribute(String name) {
        // Without a session there is nothing to remove, so none is created here.
        Session session = request.getSession(false);
        if (session != null) {
            session.setAttribute(name, null);
        }
    }
}
