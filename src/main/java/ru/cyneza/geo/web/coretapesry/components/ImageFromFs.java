/*
 * Renders an img element whose src is built by ImageService from the bound ImageInFS, and copies
 * any informal parameters onto the tag. beginRender opens the element and returning true renders
 * the body inside it; afterRender closes it.
 */
package ru.cyneza.geo.web.coretapesry.components;

import javax.annotation.Resource;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.MarkupWriter;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.SupportsInformalParameters;
import org.apache.tapestry5.ioc.annotations.Inject;

import ru.cyneza.geo.models.ImageInFS;
import ru.cyneza.geo.services.ImageService;

@SupportsInformalParameters
public class ImageFromFs {

    @Inject
    private ComponentResources resources;

    @Resource
    private ImageService imageService;

    @Parameter(required = true)
    private ImageInFS source;

    @Parameter(defaultPrefix = "literal")
    private String type;

    boolean beginRender(MarkupWriter writer) {
        writer.element("img",
                "src", getLink());
        resources.renderInformalParameters(writer);
        return true;
    }

    void afterRender(MarkupWriter writer) {
        writer.end();
    }

    /**
     * A null source gives a null src; an unbound type falls back to "small"; any exception from
     * ImageService becomes an empty src, so the page still renders.
     */
    public String getLink() {
        if (source == null) {
            return null;
        }
        try {
            if (type == null) {
                return imageService.getURL(source.getId(), "small");
            } else {
                return imageService.getURL(source.getId(), type);
            }
        } catch (Exception e) {
            return "";
        }
    }
}
