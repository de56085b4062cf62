/*
 * Stores one logo per organization as files in a configured folder and turns them into public
 * URLs. Each variant is written as two files named from the id and a type key: a .metadata
 * properties file holding width, height and format, and the image itself, whose extension is that
 * format. Readers find the image only through the metadata, so the metadata must be written before
 * the image path can be resolved. Replacing a logo first deletes every file for the id, then runs
 * each registered processor and writes its metadata followed by its image data.
 */
package ru.cyneza.geo.services.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import name.xibyte.jsconfiguration.Configuration;

import org.apache.commons.io.FileUtils;

import ru.cyneza.geo.models.AbstractOrganization;
import ru.cyneza.geo.services.OrganizationLogoService;
import ru.cyneza.geo.services.imaging.ByBigSizeResizer;
import ru.cyneza.geo.services.imaging.ImageProccessResponse;
import ru.cyneza.geo.services.imaging.ImageProccessor;
import ru.cyneza.geo.services.impl.utils.Metadata;
import ru.cyneza.utils.IO;

public class OrganizationLogoServiceImpl implements OrganizationLogoService {

    private static final String TYPE = "logo";
    private static final String FORMAT_KEY = "f";
    private static final String HEIGHT_KEY = "h";
    private static final String WIDTH_KEY = "w";

    /**
     * Maps a type key to the processor that produces that variant; file names and URLs are built
     * from these keys. The map is static and filled in the constructor with one entry under
     * "logo", which resizes using the configured maximum size.
     */
    private static final Map<String, ImageProccessor> TYPES = new HashMap<String, ImageProccessor>();

    private final int maxLogoSize;

    private String imagesDir;
    private String imagesUrl;

    public OrganizationLogoServiceImpl(Configuration configuration) {
        maxLogoSize = configuration.get(Integer.class, "staticContent.logoImages.maxsize");
        imagesDir = configuration.get(String.class, "staticContent.logoImages.folder");
        imagesUrl = configuration.get(String.class, "staticContent.logoImages.url");
        TYPES.put(TYPE, new ByBigSizeResizer(maxLogoSize));
    }

    private String getMetadataPath(Serializable id, String type) {
        return genericPath(id, type) + ".metadata";
    }

    /**
     * A missing metadata file yields null, which callers read as "no logo"; other read errors are
     * rethrown unchecked. A file lacking w or h makes parseInt throw NumberFormatException.
     */
    private Metadata getMetadata(Serializable id, String type) {
        String metadataFilePath = getMetadataPath(id, type);
        Metadata metadata;
        try {
            Properties props = new Properties();
            try (FileInputStream in = new FileInputStream(metadataFilePath)) {
                props.load(in);
            }
            metadata = new Metadata(Integer.parseInt(props.getProperty(WIDTH_KEY)), Integer.parseInt(props.getProperty(HEIGHT_KEY)), props.getProperty(FORMAT_KEY));
        } catch (FileNotFoundException e) {
            metadata = null;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return metadata;
    }

    /**
     * For example, imagesDir "/img", id 42 and type "logo" give "/img/42_logo", to which
     * ".metadata" or "." plus the format is appended.
     */
    private String genericPath(Serializable id, String type) {
        return imagesDir + "/" + id + "_" + type;
    }

    /**
     * Gets the image extension by reading back the format stored in the metadata, so this returns
     * null until saveMetadata has run for this id and type.
     */
    private String getPath(Serializable id, String type) {
        Metadata metadata = getMetadata(id, type);
        if (metadata == null) {
            return null;
        }
        return genericPath(id, type) + "." + metadata.getFormat();
    }

    private void saveMetadata(Serializable id, String type, Metadata metadata) throws IOException {
        File metadataFile = new File(getMetadataPath(id, type));
        Properties props = new Properties();

        props.setProperty(WIDTH_KEY, metadata.getWidth() + "");
        props.setProperty(HEIGHT_KEY, metadata.getHeight() + "");
        props.setProperty(FORMAT_KEY, metadata.getFormat());

        try (FileOutputStream fos = new FileOutputStream(metadataFile)) {
            props.store(fos, null);
        }
    }

    /**
     * Deletes every file whose name begins with the id and an underscore, covering all variants
     * and their metadata. The underscore keeps id 1 from matching files of id 12. listFiles
     * returns null for a missing or unreadable folder, which makes this a no-op; failed deletes
     * are ignored.
     */
    private void removeLogo(final Serializable id) {
        File[] toDelete = new File(imagesDir).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(id + "_");
            }
        });
        if (toDelete != null) {
            for (File file : toDelete) {
                file.delete();
            }
        }
    }

    /**
     * The order of steps matters. Old files go first, so a new format does not leave a stale image
     * under the old extension. Metadata is then saved before getPath, because getPath reads the
     * format back from that file.
     */
    private void createImage(Serializable id, byte[] byteArray) {
        removeLogo(id);

        for (String tname : TYPES.keySet()) {
            ImageProccessor proccessor = TYPES.get(tname);
            ImageProccessResponse proccessResponse = proccessor.process(byteArray);
            byte[] data = proccessResponse.getData();
            try {
                Metadata metadata = new Metadata(
                        proccessResponse.getDimenssion().getWidth(),
                        proccessResponse.getDimenssion().getHeight(),
                        proccessResponse.getFormat()
                );
                saveMetadata(id, tname, metadata);
                String path = getPath(id, tname);
                if (path != null) {
                    File file = new File(path);
                    FileUtils.writeByteArrayToFile(file, data);
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * For id 42 with stored format png, this gives imagesUrl joined with "42_logo.png". It returns
     * null when no metadata exists.
     */
    private String generateUrl(Serializable id, String type) {
        Metadata metadata = getMetadata(id, type);
        if (metadata == null) {
            return null;
        }
        return IO.combineAll(imagesUrl, "/", id + "_" + type + "." + metadata.getFormat());
    }

    @Override
    public String getOrganizationLogo(AbstractOrganization abstractOrganization) {
        if (abstractOrganization != null) {
            return generateUrl(abstractOrganization.getId(), TYPE);
        }
        return null;
    }

    @Override
    public void changeOrganizationLogo(AbstractOrganization abstractOrganization, byte[] byteArray) {
        createImage(abstractOrganization.getId(), byteArray);
    }

    @Override
    public void deleteOrganizationLogo(AbstractOrganization abstractOrganization) {
        if (abstractOrganization == null) return;
        removeLogo(abstractOrganization.getId());
    }

    @Override
    public void checkDirectory() {
        File dir = new File(imagesDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

}
