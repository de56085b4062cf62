/*
 * Writes the document from buildDocument through dom4j's XMLWriter, and parses bytes with a
 * SAXReader into ObjectTags, unmarshalling values with the XStream that DefaultDocumentBuilder
 * shares. write and read are independent: read never touches the builder.
 */
package ru.cyneza.geo.services.unified;

import com.thoughtworks.xstream.io.xml.Dom4JReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Turns a message to UTF-8 XML bytes and back (see DefaultDocumentBuilder for the format). The
 * document written is the one buildDocument makes; callers override it to write their tags
 * through getBuilder.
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

    /**
     * By default the builder's document as it stands, so tags must be written to the builder
     * before write is called.
     */
    public Document buildDocument() {
        return builder.getDocument();
    }

    public byte[] write() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // no indents and no trimming, so text values keep their white space
        XMLWriter writer = new XMLWriter(bytes, new OutputFormat("", false, ENCODING));
        writer.write(buildDocument());
        // Closing flushes the writer into the byte stream; without it toByteArray could miss the
        // tail.
        writer.close();
        return bytes.toByteArray();
    }

    public List<ObjectTag> read(byte[] data) throws DocumentException {
        SAXReader reader = new SAXReader();
        // external entities and DTDs are never fetched; they resolve to empty content
        reader.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        Document document = reader.read(new ByteArrayInputStream(data));
        List<ObjectTag> objectTags = new ArrayList<ObjectTag>();
        // Only direct children of the root count, in document order, and the root's own name is
        // not checked; for example <context><mode><string>getList</string></mode></context> gives
        // ObjectTag("mode", "getList").
        for (Object child : document.getRootElement().elements()) {
            Element element = (Element) child;
            List<?> content = element.elements();
            // Only the first child element is unmarshalled; an element with none, as a null value
            // is written, yields null.
            Object value = content.isEmpty() ? null
                    : DefaultDocumentBuilder.getXStream().unmarshal(new Dom4JReader((Element) content.get(0)));
            objectTags.add(new ObjectTag(element.getName(), value));
        }
        return objectTags;
    }
}
