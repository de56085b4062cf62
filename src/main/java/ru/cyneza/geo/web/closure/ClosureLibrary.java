/*
 * Immutable pair of two strings, an asset path and a library folder name, set once in the
 * constructor and read back through the getters.
 */
package ru.cyneza.geo.web.closure;

/**
 * A folder of Closure scripts (an asset path such as "classpath:js/closure/goog") and the name of
 * the folder it is copied to for calcdeps.py.
 */
public class ClosureLibrary {

    private final String assetPath;

    private final String libPrefix;

    public ClosureLibrary(String assetPath, String libPrefix) {
        this.assetPath = assetPath;
        this.libPrefix = libPrefix;
    }

    public String getAssetPath() {
        return assetPath;
    }

    public String getLibPrefix() {
        return libPrefix;
    }
}
