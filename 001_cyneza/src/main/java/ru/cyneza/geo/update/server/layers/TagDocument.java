package ru.cyneza.geo.update.server.layers;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.Dom4JReader;
import com.thoughtworks.xstream.io.xml.Dom4JWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

import ru.cyneza.utils.ZipUtils;

/**
 * One LayerService request or reply: tags in their order, each with one value. On the wire it is
 * a zipped UTF-8 XML document, {@code <context><tag>value</tag>...</context>}, where each value is
 * the one element XStream writes for it by default ({@code <string>}, {@code <long>},
 * {@code <list>}, {@code <map>}, {@code <date>}, a class by its full name...) and a null value
 * is an empty element.
 */
public class TagDocument {
    private static final String ROOT = "context";
    private static final XStream XSTREAM = new XStream();

    static {
        XSTREAM.allowTypesByWildcard(new String[] {"ru.cyneza.**", "com.vividsolutions.**"});
    }

    private final List<String> tags = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();

    public static TagDocument read(byte[] zipped) throws IOException, DocumentException {
        Document document = new SAXReader().read(new ByteArrayInputStream(ZipUtils.unZip(zipped)));
        TagDocument tagDocument = new TagDocument();
        for (Object child : document.getRootElement().elements()) {
            Element element = (Element) child;
            List<?> content = element.elements();
            Object value = content.isEmpty() ? null : XSTREAM.unmarshal(new Dom4JReader((Element) content.get(0)));
            tagDocument.add(element.getName(), value);
        }
        return tagDocument;
    }

    public TagDocument add(String tag, Object value) {
        tags.add(tag);
        values.add(value);
        return this;
    }

    /**
     * The value of the first such tag, null if there is none. A value of another class throws
     * ClassCastException.
     */
    public <T> T getFirst(String tag, Class<T> clazz) {
        int index = tags.indexOf(tag);
        return index == -1 ? null : clazz.cast(values.get(index));
    }

    public <T> List<T> getAll(String tag, Class<T> clazz) {
        List<T> result = new ArrayList<T>();
        for (int i = 0; i < tags.size(); i++) {
            if (tags.get(i).equals(tag)) {
                result.add(clazz.cast(values.get(i)));
            }
        }
        return result;
    }

    /**
     * One value as the XML a tag holds it in.
     */
    static String toXml(Object value) {
        return XSTREAM.toXML(value);
    }

    static Object fromXml(String xml) {
        return XSTREAM.fromXML(xml);
    }

    public byte[] write() throws IOException {
        Document document = DocumentHelper.createDocument();
        Element root = document.addElement(ROOT);
        for (int i = 0; i < tags.size(); i++) {
            Element element = root.addElement(tags.get(i));
            if (values.get(i) != null) {
                XSTREAM.marshal(values.get(i), new Dom4JWriter(element));
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // no indents and no trimming, so text values keep their white space
        XMLWriter writer = new XMLWriter(bytes, new OutputFormat("", false, "UTF-8"));
        writer.write(document);
        writer.close();
        return ZipUtils.zip(bytes.toByteArray());
    }
}
