package ru.cyneza.geo.services.unified;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Turns a message to bytes and back. The document written is the one buildDocument makes, which
 * callers override to write their tags through getBuilder.
 */
public class DefaultXMLParser {

    private static final String ENCODING = "UTF-8";

    private final DocumentBuilder builder;

    public DefaultXMLParser(DocumentBuilder builder) {
        this.builder = builder;
    }

    public DocumentBuilder getBuilder() {
        return builder;
    }

    public Document buildDocument() {
        return builder.getDocument();
    }

    public byte[] write() throws UnsupportedEncodingException {
        return buildDocument().asXML().getBytes(ENCODING);
    }

    public List<ObjectTag> read(byte[] data) throws UnsupportedEncodingException, DocumentException {
        List<ObjectTag> tags = new ArrayList<ObjectTag>();
        for (Object o : DocumentHelper.parseText(new String(data, ENCODING)).getRootElement().elements("tag")) {
            Element tag = (Element) o;
            Element value = (Element) tag.elements().get(0);
            tags.add(new ObjectTag(tag.attributeValue("name"), DefaultDocumentBuilder.XSTREAM.fromXML(value.asXML())));
        }
        return tags;
    }
}
