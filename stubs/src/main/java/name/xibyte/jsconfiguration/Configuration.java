// Stand-in for the jsconfiguration library (name.xibyte.jsconfiguration), which no registry serves:
// settings read from layered .conf.js files, looked up by dotted keys.
package name.xibyte.jsconfiguration;

import java.util.Map;

public interface Configuration {

    /**
     * The value at the path, converted to the type. Each path element is a dotted key or a
     * {@link Property}, whose name is taken whole. A missing value is an error.
     */
    <T> T get(Class<T> type, Object... path);

    /** As {@link #get}, but null when the value is missing. */
    <T> T find(Class<T> type, Object... path);

    /** The value at the key, bound to a bean of the type. */
    <T> T getBean(Class<T> type, String key);

    /** The object at the key as a map, or null when it is missing. */
    Map<String, Object> findMap(String key);

    /** The entries of the object at the path. */
    Iterable<Property> getProperties(Object... path);
}
