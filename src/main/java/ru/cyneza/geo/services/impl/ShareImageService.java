/*
 * Image service for shared images that keeps one variant, under key m, produced by
 * AsOriginalProcessor built with 640 and 1000. It writes image bytes to the file storage service
 * under the configured application and context. It supplies its folder, URL and type map to
 * AbstractImageService, whose metadata helpers it uses to save metadata and to check whether a
 * name is taken.
 */
package ru.cyneza.geo.services.impl;

import com.googlecode.daosupport.dao.DaoManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import name.xibyte.jsconfiguration.Configuration;

import org.apache.commons.lang.RandomStringUtils;

import ru.cyneza.geo.server.PathHelper;
import ru.cyneza.geo.services.filestorage.FileStorageService;
import ru.cyneza.geo.services.imaging.AsOriginalProcessor;
import ru.cyneza.geo.services.imaging.ImageProccessResponse;
import ru.cyneza.geo.services.imaging.ImageProccessor;
import ru.cyneza.geo.services.impl.utils.Metadata;

@Deprecated
public class ShareImageService extends AbstractImageService {

    public static final String ORIGINAL = "m";

    private static final Map<String, ImageProccessor> types = new HashMap<String, ImageProccessor>();

    static {
        types.put(ORIGINAL, new AsOriginalProcessor(640, 1000));
    }

    public String imagesDir;
    public String imagesUrl;
    private FileStorageService fileStorageService;

    private final String application;
    private final String context;

    public ShareImageService(DaoManager daoManager, PathHelper pathHelper, Configuration configuration, FileStorageService fileStorageService) {
        super(daoManager, pathHelper, configuration, fileStorageService);
        context = configuration.get(String.class, "fileStorage.sharaImage.context");
        application = configuration.get(String.class,"fileStorage.sharaImage.application");
        this.fileStorageService=fileStorageService;
        imagesDir = configuration.get(String.class, "staticContent.images.shareImages.folder");
        imagesUrl = configuration.get(String.class, "staticContent.images.shareImages.url");
    }

    /**
     * Draws random letter names until one has no stored image. The length grows by one after every
     * fifth retry. For example, the first name and the first five retries use 7 letters, and the
     * sixth retry uses 8.
     */
    public String generateNotExistsFileName() {
        int count = 7;
        String name = RandomStringUtils.randomAlphabetic(count);
        int i = 1;
        while (isExistsFIle(name)) {
            name = RandomStringUtils.randomAlphabetic(count);
            if (i % 5 == 0) {
                count++;
            }
            i++;
        }
        return name;
    }

    /**
     * A name counts as taken when the stored metadata for its m variant reports a format other
     * than unknown.
     */
    private boolean isExistsFIle(String name) {
        return  !getMetadata(name, ORIGINAL).getFormat().equals("unknown");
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

    /**
     * Runs the given processor instead of the type map and saves its metadata under key m. It then
     * stores the bytes under the file name built from the id, key and format; any failure is
     * rethrown unchecked.
     */
    public void createImage(Serializable id, byte[] byteArray, ImageProccessor proccessor) {
        ImageProccessResponse proccessResponse = proccessor.process(byteArray);
        byte[] data = proccessResponse.getData();
        try {
            Metadata metadata = new Metadata(
                    proccessResponse.getDimenssion().getWidth(),
                    proccessResponse.getDimenssion().getHeight(),
                    proccessResponse.getFormat()
            );
            saveMetadata(id, ORIGINAL, metadata);
            String fileName = getFileName(id, ORIGINAL, metadata.getFormat());
            fileStorageService.save(application, context,fileName, data);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
