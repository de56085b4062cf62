/*
 * Builds one dom4j document per instance. Each tag written appends a child of the root, and its
 * value is marshalled into that child with a single XStream shared by every builder and by
 * DefaultXMLParser's read.
 */
package ru.cyneza.geo.services.unified;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.Dom4JWriter;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Writes a message as {@code <context><tag>value</tag>...</context>}: one element per tag, named
 * by it, holding the one element XStream writes for the value by default ({@code <string>},
 * {@code <long>}, {@code <list>}, {@code <map>}, a class by its full name...). A null value is an
 * empty element.
 */
public class DefaultDocumentBuilder implements DocumentBuilder {
    static final String ROOT = "context";
    private static final XStream XSTREAM = new XStream();

    static {
        // Whitelists classes under these packages, so values of those classes written here can
        // also be unmarshalled.
        XSTREAM.allowTypesByWildcard(new String[] {"ru.cyneza.**", "com.vividsolutions.**"});
    }

    private final Document document = DocumentHelper.createDocument();
    private final Element root = document.addElement(ROOT);

    /**
     * The XStream the values are written and read with.
     */
    public static XStream getXStream() {
        return XSTREAM;
    }

    @Override
    public void write(ObjectTag objectTag) {
        // Tags are appended in call order; a repeated tag adds a second element rather than
        // replacing the first.
        Element element = root.addElement(objectTag.getTag());
        if (objectTag.getObject() != null) {
            XSTREAM.marshal(objectTag.getObject(), new Dom4JWriter(element));
        }
    }

    @Override
    public Document getDocument() {
        return document;
    }
}
