/*
 * Binds the single prefix sld to the SLD namespace for XPath expressions; every other prefix is
 * unbound, and every other URI has no prefix.
 */
package ru.cyneza.geo.services.utils;

import java.util.Collections;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * The prefix "sld" of Styled Layer Descriptor documents for XPath.
 */
public class SldNamespaceContext implements NamespaceContext {

    private static final String SLD_PREFIX = "sld";
    private static final String SLD_NAMESPACE = "http://www.opengis.net/sld";

    @Override
    public String getNamespaceURI(String prefix) {
        // Unbound prefixes, null included, get XMLConstants.NULL_NS_URI, as the NamespaceContext
        // contract asks.
        return SLD_PREFIX.equals(prefix) ? SLD_NAMESPACE : XMLConstants.NULL_NS_URI;
    }

    @Override
    public String getPrefix(String namespaceURI) {
        return SLD_NAMESPACE.equals(namespaceURI) ? SLD_PREFIX : null;
    }

    @Override
    public Iterator<String> getPrefixes(String namespaceURI) {
        String prefix = getPrefix(namespaceURI);
        // Built on getPrefix, so at most the one sld prefix comes back.
        return prefix == null ? Collections.<String>emptyIterator() : Collections.singletonList(prefix).iterator();
    }
}
