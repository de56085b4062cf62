/*
 * Configures AbstractImageService for panorama images. The constructor reads the panorama folder
 * and URL from configuration, and the overrides return them together with a static variant map
 * shared by all instances.
 */
package ru.cyneza.geo.services;

import com.googlecode.daosupport.CollectionFactory;
import com.googlecode.daosupport.dao.DaoManager;

import java.util.Map;

import name.xibyte.jsconfiguration.Configuration;

import ru.cyneza.geo.server.PathHelper;
import ru.cyneza.geo.services.filestorage.FileStorageService;
import ru.cyneza.geo.services.imaging.CropAndResizer;
import ru.cyneza.geo.services.imaging.ImageProccessor;
import ru.cyneza.geo.services.impl.AbstractImageService;

public class PanoramaImageService extends AbstractImageService {
    /**
     * Public names for variants; only SMALL has an entry in the types map.
     */
    public final static String LARGE = "large";
    public final static String SMALL = "small";

    public String imagesDir;
    public String imagesUrl;

    private final static Map<String, ImageProccessor> types = CollectionFactory.newMap();
    static {
        // SMALL is produced by a CropAndResizer built with 235 and 110, and this is the map's
        // single entry.
        types.put(SMALL, new CropAndResizer(235, 110));
    }

    public PanoramaImageService(DaoManager daoManager, PathHelper pathHelper, Configuration config,
            FileStorageService fileStorageService) {
        super(daoManager, pathHelper, config, fileStorageService);
        imagesDir = config.get(String.class, "staticContent.images.panoramImages.folder");
        imagesUrl = config.get(String.class, "staticContent.images.panoramImages.url");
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
