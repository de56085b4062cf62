/*
 * Gives its template a small and a large URL for a required, non-null ImageInFS, each fetched from
 * ImageService by image id with the type from the matching parameter or, when that is unbound,
 * from the default.
 */
package ru.cyneza.geo.web.coretapesry.components;

import javax.annotation.Resource;

import org.apache.tapestry5.annotations.Parameter;

import ru.cyneza.geo.models.ImageInFS;
import ru.cyneza.geo.services.ImageService;

public class ImageInFSView {
    @Resource
    private ImageService imageService;

    @Parameter(required = true, allowNull = false)
    private ImageInFS source;

    @Parameter
    private String smallImageType;

    /**
     * Used only when smallImageType is not bound.
     */
    private String defaultSmallImageType = "small";

    @Parameter
    private String largeImageType;

    private String defaultLargeImageType = "large";

    public String getImageURL() {
        if (smallImageType != null) {
           return imageService.getURL(source.getId(), smallImageType);
        }
        return imageService.getURL(source.getId(), defaultSmallImageType);
    }

    public String getLargeImageURL() {
        if (largeImageType != null) {
          return imageService.getURL(source.getId(), largeImageType);
        }
        return imageService.getURL(source.getId(), defaultLargeImageType);
    }
}
