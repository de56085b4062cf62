/*
 * Shared map from a bundle key to its list of script groups. ClosureJavaScriptWorker fills it when
 * it transforms a component class, and readers look the key up when the bundle is requested. A key
 * must be put before it can be read, or the lookup fails with 404.
 */
package ru.cyneza.geo.web.closure;

import com.googlecode.tapestry5commons.utils.HttpException;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.servlet.http.HttpServletResponse;

import ru.cyneza.geo.web.closure.impl.Inclusions;

/**
 * The scripts of each Closure bundle by its client key, as the components' annotations name them.
 */
public class InclusionsHolder {

    private final ConcurrentMap<String, List<Inclusions>> inclusions = new ConcurrentHashMap<String, List<Inclusions>>();

    public void put(String clientData, List<Inclusions> scripts) {
        // A later put for the same key replaces the earlier list; the two are not merged.
        inclusions.put(clientData, scripts);
    }

    /**
     * A key that no component has registered is answered with 404.
     */
    public List<Inclusions> get(String clientData) {
        List<Inclusions> result = inclusions.get(clientData);
        if (result == null) {
            throw new HttpException(HttpServletResponse.SC_NOT_FOUND);
        }
        return result;
    }
}
