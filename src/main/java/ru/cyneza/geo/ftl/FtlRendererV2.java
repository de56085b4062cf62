/*
 * Renders a FreeMarker template from the classpath with a model map into a string. One
 * Configuration serves every process call; it is built in the constructor with a classpath loader
 * rooted at "/" and UTF-8 templates.
 */
package ru.cyneza.geo.ftl;

import freemarker.cache.ClassTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;

/**
 * Renders FreeMarker templates found on the classpath. A template is named without its ".ftl"
 * suffix, e.g. "classpath:/templates/freemarker/comment-response-mail-body".
 */
public class FtlRendererV2 {

    private static final String CLASSPATH_PREFIX = "classpath:";
    private static final String SUFFIX = ".ftl";

    private final Configuration configuration;

    public FtlRendererV2() {
        configuration = new Configuration(Configuration.VERSION_2_3_32);
        configuration.setTemplateLoader(new ClassTemplateLoader(FtlRendererV2.class, "/"));
        configuration.setDefaultEncoding("UTF-8");
    }

    public String process(Map<String, Object> model, String template) {
        // Strips "classpath:" and one leading "/" so the name is relative to the loader root. For
        // example, "classpath:/templates/x" loads "templates/x.ftl".
        String name = template.startsWith(CLASSPATH_PREFIX) ? template.substring(CLASSPATH_PREFIX.length()) : template;
        if (name.startsWith("/")) {
            name = name.substring(1);
        }
        try {
            StringWriter result = new StringWriter();
            configuration.getTemplate(name + SUFFIX).process(model, result);
            return result.toString();
        } catch (IOException | TemplateException e) {
            // Both load failures and render failures become an unchecked exception that names the
            // template as given.
            throw new IllegalStateException("Can't render template " + template, e);
        }
    }
}
