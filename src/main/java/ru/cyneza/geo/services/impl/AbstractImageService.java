/*
 * Stores images in several processed variants per id and serves their URLs, bytes, sizes and
 * content types. createImage runs each ImageProccessor from getTypes() on the uploaded bytes and
 * saves the result, plus a properties metadata file holding width, height and format, through
 * FileStorageService. When that fails, it writes both under getImagesDir() on local disk instead.
 * Stored names follow id_type.extension, and the recorded format picks the image extension, so
 * URL, size, content type and existence lookups first go through getMetadata. Metadata is cached
 * in a concurrent map keyed by id and type, filled on save and on first read.
 */
package ru.cyneza.geo.services.impl;

import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.lightstack.log.LoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;

import name.xibyte.jsconfiguration.Configuration;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;

import ru.cyneza.geo.server.PathHelper;
import ru.cyneza.geo.services.ImageService;
import ru.cyneza.geo.services.filestorage.FileStorageService;
import ru.cyneza.geo.services.imaging.Dimenssion;
import ru.cyneza.geo.services.imaging.ImageProccessResponse;
import ru.cyneza.geo.services.imaging.ImageProccessor;
import ru.cyneza.geo.services.impl.utils.Metadata;
import ru.cyneza.geo.web.errors.NotFoundException;
import ru.cyneza.utils.IO;

public abstract class AbstractImageService implements ImageService {

    private static final Logger LOGGER = LoggerFactory.make();

    /**
     * Keys of the metadata properties file, shared by both writers and by getMetadata.
     */
    private static final String FORMAT_KEY = "f";
    private static final String HEIGHT_KEY = "h";
    private static final String WIDTH_KEY = "w";
    private static final String METADATA_EXTENSION = "metadata";

    private DaoManager daoManager;
    private PathHelper pathHelper;
    private Configuration configuration;
    /**
     * A ConcurrentHashMap allows lookups and saves from several threads at once; entries are only
     * removed by removeImage and removeFromCach.
     */
    private final Map<IdTypeKey, Metadata> metadataCache = new ConcurrentHashMap<>();
    private final FileStorageService fileStorageService;

    private final String context;
    private final String application;

    protected abstract String getImagesDir();

    protected abstract String getImagesUrl();

    protected abstract Map<String, ImageProccessor> getTypes();

    public AbstractImageService(DaoManager daoManager, PathHelper pathHelper, Configuration configuration,
            FileStorageService fileStorageService) {
        this.daoManager = daoManager;
        this.pathHelper = pathHelper;
        this.configuration = configuration;
        this.fileStorageService = fileStorageService;

        // Both values are read once from configuration and passed as application and context to
        // every fileStorageService save and to the name-based existence check.
        this.context = configuration.get(String.class, "fileStorage.context");
        this.application = configuration.get(String.class, "fileStorage.application");
    }

    @Override
    public void createImage(Serializable id, byte[] byteArray) throws RuntimeException {
        // Creates one variant per registered type name, in the key set's iteration order.
        for (String tname : getTypes().keySet()) {
            createImage(id, tname, byteArray);
        }
    }

    @SuppressWarnings("deprecation")
    public void createImage(Serializable id, String typeName, byte[] byteArray) {
        // An unregistered type name yields a null processor, and the process call then throws
        // NullPointerException.
        ImageProccessor proccessor = getTypes().get(typeName);

        ImageProccessResponse proccessResponse = proccessor.process(byteArray);
        byte[] data = proccessResponse.getData();
        Metadata metadata = new Metadata(proccessResponse.getDimenssion().getWidth(), proccessResponse.getDimenssion()
                .getHeight(), proccessResponse.getFormat());
        // Any exception from writing the metadata or the image to storage, even one raised after
        // the metadata was already saved, switches to legacySaveImage, which writes both again on
        // local disk.
        try {
            saveMetadata(id, typeName, metadata);
            String fileName = getFileName(id, typeName, metadata.getFormat());
            fileStorageService.save(application, context, fileName, data);
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
            legacySaveImage(id, typeName, data, metadata);
        }
    }

    protected void saveMetadata(Serializable id, String type, Metadata metadata) throws IOException,
            InterruptedException, ExecutionException, Exception {
        Properties props = new Properties();
        props.setProperty(WIDTH_KEY, metadata.getWidth() + "");
        props.setProperty(HEIGHT_KEY, metadata.getHeight() + "");
        props.setProperty(FORMAT_KEY, metadata.getFormat());

        // The cache is updated before the storage write, so a failed write still leaves the new
        // metadata cached.
        metadataCache.put(IdTypeKey.get(id, type), metadata);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Properties.store with a null comment still writes a date comment line before entries
        // such as w=640, h=480, f=jpeg.
        props.store(baos, null);
        String fileName = getFileName(id, type, METADATA_EXTENSION);
        fileStorageService.save(application, context, fileName, baos.toByteArray());
        baos.close();
    }

    @Deprecated
    private void legacySaveImage(Serializable id, String type, byte[] data, Metadata metadata) {
        try {
            legacySaveMetadata(id, type, metadata);
            String path = IO.combineAll('/', new String[] { getImagesDir(), getFileName(id, type, metadata.getFormat())
            });
            File file = new File(path);
            FileUtils.writeByteArrayToFile(file, data);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Deprecated
    private void legacySaveMetadata(Serializable id, String type, Metadata metadata) throws IOException {
        String path = IO.combineAll('/', new String[] { getImagesDir(), getFileName(id, type, METADATA_EXTENSION) });
        File metadataFile = new File(path);
        Properties props = new Properties();
        props.setProperty(WIDTH_KEY, metadata.getWidth() + "");
        props.setProperty(HEIGHT_KEY, metadata.getHeight() + "");
        props.setProperty(FORMAT_KEY, metadata.getFormat());

        metadataCache.put(IdTypeKey.get(id, type), metadata);

        try (FileOutputStream fos = new FileOutputStream(metadataFile)) {
            props.store(fos, null);
        }
    }

    @Override
    public void removeImage(Serializable id) {
        for (String tname : getTypes().keySet()) {
            metadataCache.remove(IdTypeKey.get(id, tname));
        }
    }

    /**
     * Same eviction as removeImage, exposed to subclasses.
     */
    protected void removeFromCach(Serializable id) {
        for (String tname : getTypes().keySet()) {
            metadataCache.remove(IdTypeKey.get(id, tname));
        }
    }

    @Override
    public boolean isExistsImage(Serializable id) {
        // Only the first type in key-set iteration order is checked; with no registered types the
        // answer is false.
        Set<String> keys = getTypes().keySet();
        if (keys.isEmpty()) {
            return false;
        }
        return isExistsImage(id, keys.iterator().next());
    }

    @Override
    public boolean isExistsImage(Serializable id, String type) {
        // generateUrl reads the metadata first, so a missing metadata file yields a URL ending in
        // .unknown. Storage is asked by URL and then by application, context and file name, and
        // any exception counts as not existing.
        String url = generateUrl(id, type);
        try {
            return fileStorageService.isExist(url)
                    || fileStorageService.isExist(application, context, getFileName(id, type));
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
            return false;
        }

    }

    @Override
    public Metadata getMetadata(Serializable id, String type) {
        // On a cache miss the metadata file at getMetadataUrl is read, e.g. w=640, h=480, f=jpeg
        // becomes Metadata(640, 480, "jpeg") and is cached. A missing or non-numeric width or
        // height (parseInt of null also throws NumberFormatException), or a missing file, gives
        // the uncached 0x0 "unknown" placeholder, so the next call reads storage again. Any other
        // failure becomes a RuntimeException.
        IdTypeKey key = IdTypeKey.get(id, type);
        Metadata metadata = metadataCache.get(key);
        if (metadata == null) {
            String metadataFileUrl = getMetadataUrl(id, type);
            try {
                Properties props = new Properties();
                byte[] file = fileStorageService.read(metadataFileUrl);
                ByteArrayInputStream inputStream = new ByteArrayInputStream(file);
                props.load(inputStream);
                inputStream.close();
                metadata = new Metadata(Integer.parseInt(props.getProperty(WIDTH_KEY)),
                        Integer.parseInt(props.getProperty(HEIGHT_KEY)), props.getProperty(FORMAT_KEY));
                metadataCache.put(key, metadata);
            } catch (NumberFormatException e) {
                LOGGER.error("Metadata file format error: '" + metadataFileUrl + "'");
                metadata = newUnknowMetadata();
            } catch (NotFoundException e) {
                LOGGER.warn("Metadata file not found, looking at '" + metadataFileUrl + "'");
                metadata = newUnknowMetadata();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return metadata;
    }

    private Metadata newUnknowMetadata() {
        return new Metadata(0, 0, "unknown");
    }

    @Override
    public String getURL(Serializable id, String type) {
        return generateUrl(id, type);
    }

    @Override
    public Dimenssion getSize(Serializable id, String type) {
        Metadata metadata = getMetadata(id, type);
        return new Dimenssion(metadata.getWidth(), metadata.getHeight());
    }

    /**
     * For id 42, type small and format jpeg this joins getImagesUrl(), a slash and 42_small.jpeg.
     */
    protected String generateUrl(Serializable id, String type) {
        Metadata metadata = getMetadata(id, type);
        String imagesUrl = getImagesUrl();

        return IO.combineAll(new String[] { imagesUrl, "/", id + "_" + type + "." + metadata.getFormat()
        });
    }

    @Override
    public byte[][] getBytes(Serializable id) {
        try {
            byte[][] result = new byte[getTypes().keySet().size()][];
            List<String> keys = new ArrayList<String>(getTypes().keySet());
            for (int i = 0; i < keys.size(); i++) {
                String url = getURL(id, keys.get(i));
                result[i] = fileStorageService.read(url);
            }
            return result;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void setDaoManager(DaoManager daoManager) {
        this.daoManager = daoManager;
    }

    public DaoManager getDaoManager() {
        return daoManager;
    }

    public void setPathHelper(PathHelper pathHelper) {
        this.pathHelper = pathHelper;
    }

    public PathHelper getPathHelper() {
        return pathHelper;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    @Override
    public String getContentType(Serializable id, String type) {
        return "image/" + getMetadata(id, type).getFormat();
    }

    /**
     * Cache key built from the id's string form and the type name, so ids whose strings are equal
     * share an entry; a null id becomes the string "null" and does not trip the null check.
     */
    private static final class IdTypeKey {

        private final String id;
        private final String type;
        private int hashCode = -1;

        public static IdTypeKey get(Serializable id, String type) {
            return new IdTypeKey(id + "", type);
        }

        private IdTypeKey(String id, String type) {
            if (id == null) {
                throw new IllegalArgumentException("id can't be null for key object");
            }
            if (type == null) {
                throw new IllegalArgumentException("format can't be null for key object");
            }
            this.id = id;
            this.type = type;
        }

        @Override
        public int hashCode() {
            // The hash is computed once from the final fields, with -1 meaning not yet computed; a
            // real hash of -1 is simply recomputed on each call.
            if (hashCode == -1) {
                hashCode = id.hashCode() + type.hashCode() * 31;
            }

            return hashCode;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof IdTypeKey)) {
                return false;
            }
            IdTypeKey other = (IdTypeKey) obj;
            return other.id.equals(id) && other.type.equals(type);
        }

    }

    @Override
    public String getImagesFolderUrl() {
        return getImagesUrl();
    }

    @Override
    public String getMetadataUrl(Serializable id, String type) {
        String fileName = getFileName(id, type, METADATA_EXTENSION);
        return (IO.combineAll('/', new String[] { getImagesUrl(), fileName }));
    }

    protected String getFileName(Serializable id, String type) {
        // Needs the recorded format as the extension, so it may trigger a metadata read from
        // storage.
        Metadata metadata = getMetadata(id, type);
        return getFileName(id, type, metadata.getFormat());
    }

    protected String getFileName(Serializable id, String type, String extension) {
        return id + "_" + type + "." + extension;
    }

}
