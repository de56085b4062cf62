/*
 * Fills in the photo-specific parts of AbstractImageService through three overrides. The first is
 * a fixed table mapping variant names to image processors. The other two are the photo folder and
 * URL, both read from configuration. The DAO manager, path helper, configuration and file storage
 * are passed unchanged to the base class.
 */
package ru.cyneza.geo.services;

import com.googlecode.daosupport.CollectionFactory;
import com.googlecode.daosupport.dao.DaoManager;

import java.util.Map;

import name.xibyte.jsconfiguration.Configuration;

import ru.cyneza.geo.server.PathHelper;
import ru.cyneza.geo.services.filestorage.FileStorageService;
import ru.cyneza.geo.services.imaging.AsOriginalProcessor;
import ru.cyneza.geo.services.imaging.CropAndResizer;
import ru.cyneza.geo.services.imaging.ImageProccessor;
import ru.cyneza.geo.services.impl.AbstractImageService;

/**
 * The images of the photos (Photo) by photo id: "web", the photo as shown and downloaded (at most
 * 1024 x 768), and "small", its preview in the carousel.
 */
public class PhotoImageService extends AbstractImageService {
    public final static String WEB = "web";
    public final static String SMALL = "small";

    /**
     * Static and shared by all instances. The static block fills it once and nothing changes it
     * afterwards, so the same processor objects serve every call.
     */
    private final static Map<String, ImageProccessor> types = CollectionFactory.newMap();
    static {
        // Keeps proportions and only ever shrinks: a 2048 x 1536 photo becomes 1024 x 768, while
        // an 800 x 600 one stays as is.
        types.put(WEB, new AsOriginalProcessor(1024, 768));
        // Always ends at exactly 100 x 75, after a centred crop to 4:3 proportions.
        types.put(SMALL, new CropAndResizer(100, 75));
    }

    private final String imagesDir;
    private final String imagesUrl;

    public PhotoImageService(DaoManager daoManager, PathHelper pathHelper, Configuration config,
            FileStorageService fileStorageService) {
        super(daoManager, pathHelper, config, fileStorageService);
        // Both keys are read once, in the constructor. A later configuration change takes effect
        // only in a new instance.
        imagesDir = config.get(String.class, "staticContent.images.photos.folder");
        imagesUrl = config.get(String.class, "staticContent.images.photos.url");
    }

    @Override
    protected String getImagesDir() {
        return imagesDir;
    }

    @Override
    protected Map<String, ImageProccessor> getTypes() {
        return types;
    }

    @Override
    protected String getImagesUrl() {
        return imagesUrl;
    }
}
