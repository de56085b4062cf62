package ru.cyneza.geo.services.unified;

import com.thoughtworks.xstream.XStream;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Writes a message as a "context" element holding one "tag" element per value, named by its
 * "name" attribute. The value inside is in XStream's XML.
 */
public class DefaultDocumentBuilder implements DocumentBuilder {

    static final XStream XSTREAM = new XStream();

    static {
        XStream.setupDefaultSecurity(XSTREAM);
        XSTREAM.allowTypesByWildcard(new String[] { "ru.cyneza.**" });
    }

    private final Document document = DocumentHelper.createDocument();
    private final Element context = document.addElement("context");

    @Override
    public void write(ObjectTag tag) {
        try {
            Element value = DocumentHelper.parseText(XSTREAM.toXML(tag.getObject())).getRootElement();
            context.addElement("tag").addAttribute("name", tag.getTag()).add(value.detach());
        } catch (DocumentException e) {
            throw new IllegalStateException("Can`t write tag " + tag.getTag(), e);
        }
    }

    @Override
    public Document getDocument() {
        return document;
    }
}
