/*
 * Holds an ordered list of tag and value pairs and turns it into bytes and back. read unzips the
 * bytes and parses them into tags, and write builds the tags in the same order and zips the
 * result. Tags may repeat: add appends without replacing anything, so getFirst gives the earliest
 * match and getAll gives every match. toXml and fromXml give this package the same XStream that
 * the document builder uses for tag values.
 */
package ru.cyneza.geo.update.server.layers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentException;

import ru.cyneza.geo.services.unified.DefaultDocumentBuilder;
import ru.cyneza.geo.services.unified.DefaultXMLParser;
import ru.cyneza.geo.services.unified.DocumentBuilder;
import ru.cyneza.geo.services.unified.ObjectTag;
import ru.cyneza.geo.services.unified.ObjectTagUtils;
import ru.cyneza.utils.ZipUtils;

/**
 * One LayerService request or reply: tags in their order, each with one value. On the wire it is
 * the zipped unified XML message the desktop's LayerServiceManager writes and reads
 * (ru.cyneza.geo.services.unified), {@code <context><tag>value</tag>...</context>}.
 */
public class TagDocument {
    private final List<ObjectTag> tags = new ArrayList<ObjectTag>();

    public static TagDocument read(byte[] zipped) throws IOException, DocumentException {
        TagDocument tagDocument = new TagDocument();
        // Parser output is appended in document order, so a write followed by a read keeps both
        // the order and any repeated tags.
        tagDocument.tags.addAll(new DefaultXMLParser(new DefaultDocumentBuilder()).read(ZipUtils.unZip(zipped)));
        return tagDocument;
    }

    public TagDocument add(String tag, Object value) {
        tags.add(new ObjectTag(tag, value));
        // Returns this so that calls can be chained, e.g. new TagDocument().add("a", x).add("b",
        // y).write().
        return this;
    }

    /**
     * The value of the first such tag, null if there is none. A value of another class throws
     * ClassCastException.
     */
    public <T> T getFirst(String tag, Class<T> clazz) {
        return ObjectTagUtils.findFirstObject(tag, clazz, tags);
    }

    public <T> List<T> getAll(String tag, Class<T> clazz) {
        List<T> result = new ArrayList<T>();
        for (ObjectTag objectTag : tags) {
            if (objectTag.getTag().equals(tag)) {
                // A null value passes the cast. A value of another class throws
                // ClassCastException, so one bad tag fails the whole call.
                result.add(clazz.cast(objectTag.getObject()));
            }
        }
        return result;
    }

    /**
     * One value as the XML a tag holds it in.
     */
    static String toXml(Object value) {
        return DefaultDocumentBuilder.getXStream().toXML(value);
    }

    static Object fromXml(String xml) {
        return DefaultDocumentBuilder.getXStream().fromXML(xml);
    }

    public byte[] write() throws IOException {
        DocumentBuilder builder = new DefaultDocumentBuilder();
        for (ObjectTag tag : tags) {
            builder.write(tag);
        }
        // Every tag goes into the builder in list order before the parser renders the document,
        // and the rendered document is then zipped.
        return ZipUtils.zip(new DefaultXMLParser(builder).write());
    }
}
