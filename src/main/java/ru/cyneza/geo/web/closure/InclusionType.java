/*
 * Marks each Inclusions group so that its scripts are either required as namespaces or downloaded.
 */
package ru.cyneza.geo.web.closure;

/**
 * How a script of a Closure bundle is taken in: a Closure namespace (goog.require) or a plain
 * script downloaded by its URL.
 */
public enum InclusionType {
    CLOSURE_JS,
    REGULAR_JS
}
