/*
 * Wraps the JAXP XPath steps so that callers handle no checked exceptions. A caller creates an
 * XPath with a namespace context, compiles expressions against it, and evaluates them on a DOM
 * document. Both the compile and evaluate steps rethrow XPathExpressionException as
 * IllegalArgumentException, keeping it as the cause.
 */
package ru.cyneza.geo.utils;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;

/**
 * XPath over DOM documents; a bad expression is an unchecked error.
 */
public final class XPathUtils {

    private XPathUtils() {
    }

    public static XPath createXpath(NamespaceContext namespaceContext) {
        // A new factory and a new XPath on every call. JAXP does not promise thread safety for
        // XPath objects, so none is shared between calls.
        XPath xpath = XPathFactory.newInstance().newXPath();
        xpath.setNamespaceContext(namespaceContext);
        return xpath;
    }

    public static XPathExpression compileExpression(XPath xpath, String expression) {
        try {
            // Namespace prefixes in the expression are resolved through the context set in
            // createXpath.
            return xpath.compile(expression);
        } catch (XPathExpressionException e) {
            throw new IllegalArgumentException("Bad XPath expression " + expression, e);
        }
    }

    /** The value of the expression in the document, of the type returnType names (XPathConstants). */
    public static Object evaluateExpression(Document document, XPathExpression expression, QName returnType) {
        try {
            // The caller casts the result according to returnType; e.g. XPathConstants.NODESET
            // gives a NodeList and STRING gives a String.
            return expression.evaluate(document, returnType);
        } catch (XPathExpressionException e) {
            throw new IllegalArgumentException("Can't evaluate XPath expression", e);
        }
    }
}
