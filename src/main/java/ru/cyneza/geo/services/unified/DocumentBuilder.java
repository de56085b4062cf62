/*
 * Collects ObjectTags into a dom4j Document, appended in the order they are written.
 */
package ru.cyneza.geo.services.unified;

import org.dom4j.Document;

/**
 * Builds the document of a unified XML message, one tag after another.
 */
public interface DocumentBuilder {

    void write(ObjectTag objectTag);

    Document getDocument();
}
