/*
 * One XStream object, configured once in the constructor, serves both directions, so toPattern
 * output is read back by fromPattern under the same settings. A shared default instance exists
 * alongside freely constructed ones.
 */
package ru.cyneza.geo.models.serialization;

import com.thoughtworks.xstream.XStream;

/**
 * Turns beans into XML and back with XStream. Only types under ru.cyneza.geo are read back.
 */
public class XStreamBeanPatternFactory implements BeanFactory<String>, PatternFactory<String> {

    private static final XStreamBeanPatternFactory INSTANCE = new XStreamBeanPatternFactory();

    private final XStream xStream;

    public XStreamBeanPatternFactory() {
        xStream = new XStream();
        // setupDefaultSecurity starts from a deny-by-default permission set, so the wildcard has
        // to be added after it; the double star also takes in subpackages.
        XStream.setupDefaultSecurity(xStream);
        xStream.allowTypesByWildcard(new String[] { "ru.cyneza.geo.**" });
    }

    /**
     * A factory shared by callers that need no class loader of their own.
     */
    public static XStreamBeanPatternFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Exposes the live XStream, so any alias or permission a caller adds changes every later call
     * on this factory, including the shared instance.
     */
    public XStream getxStream() {
        return xStream;
    }

    @Override
    public Object fromPattern(String pattern) throws Exception {
        // Throws an XStream exception when the XML names a type outside the allowed set.
        return xStream.fromXML(pattern);
    }

    @Override
    public String toPattern(Object bean) throws Exception {
        return xStream.toXML(bean);
    }
}
