/*
 * Holds the contributed ClosureLibrary collection. getLibsPrefixs returns that same collection
 * without copying it, so any change to it is seen by every reader.
 */
package ru.cyneza.geo.web.closure;

import java.util.Collection;

/**
 * The Closure script folders that modules contribute; each bundle is compiled against all of them.
 */
public class ClosureLibrarySource {

    private final Collection<ClosureLibrary> libraries;

    public ClosureLibrarySource(Collection<ClosureLibrary> libraries) {
        this.libraries = libraries;
    }

    public Iterable<ClosureLibrary> getLibsPrefixs() {
        return libraries;
    }
}
