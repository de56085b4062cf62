/*
 * Configures AbstractImageService for user avatars. The constructor reads the avatar folder and
 * URL from configuration, and the overrides return them together with a fixed map of size
 * variants. The variant map is static, so every instance shares the same three processors.
 */
package ru.cyneza.geo.services;

import com.googlecode.daosupport.dao.DaoManager;

import java.util.HashMap;
import java.util.Map;

import name.xibyte.jsconfiguration.Configuration;

import ru.cyneza.geo.server.PathHelper;
import ru.cyneza.geo.services.filestorage.FileStorageService;
import ru.cyneza.geo.services.imaging.ByBigSizeResizer;
import ru.cyneza.geo.services.imaging.ImageProccessor;
import ru.cyneza.geo.services.impl.AbstractImageService;

public class AvatarImageService extends AbstractImageService {
    public String imagesDir;
    public String imagesUrl;
    private final static String NO_AVATAR = "noavatar";
    /**
     * Filled once in the static block: the keys micro, small and medium map to ByBigSizeResizer
     * instances built with 24, 72 and 200.
     */
    private final static HashMap<String, ImageProccessor> types = new HashMap<String, ImageProccessor>();
    static {
        types.put("micro", new ByBigSizeResizer(24));
        types.put("small", new ByBigSizeResizer(72));
        types.put("medium", new ByBigSizeResizer(200));
    }
    
    public AvatarImageService(DaoManager daoManager, PathHelper pathHelper, Configuration config, FileStorageService fileStorageService) {
        super(daoManager, pathHelper, config, fileStorageService);
        imagesDir = config.get(String.class, "staticContent.globalImages.avatars.folder");
        imagesUrl = config.get(String.class, "staticContent.globalImages.avatars.url");
    }

    @Override
    protected String getImagesDir() {
        return imagesDir;
    }
    @Override
    protected Map<String, ImageProccessor> getTypes() {
        return types;
    }
    public String getNoAvatar(){
        return NO_AVATAR;
    }
    @Override
    protected String getImagesUrl() {
        return imagesUrl;
    }
}
