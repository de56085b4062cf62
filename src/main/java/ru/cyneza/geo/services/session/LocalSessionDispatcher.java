/*
 * Reads, writes and removes named values in the visitor's container session; a read falls back to
 * a default the caller gives.
 */
package ru.cyneza.geo.services.session;

/**
 * Values kept in the local (servlet container's) session of the current visitor.
 */
public interface LocalSessionDispatcher {

    /** The value stored under the name, or defaultValue when there is none. */
    <T> T getAttribute(String name, T defaultValue);

    void setAttribute(String name, Object value);

    void removeAttribute(String name);
}
