/*
 * Manages uploaded files kept per organization under a configured templates folder, in
 * organizations/<orgId>/files/. Saving and deleting both build the target from a name supplied by
 * the caller. Before touching the disk, each checks with isInsideFolder that the canonical path
 * stays within that organization's files folder.
 */
package ru.cyneza.geo.services.impl;

import java.io.File;
import java.io.IOException;

import name.xibyte.jsconfiguration.Configuration;

import org.apache.tapestry5.upload.services.UploadedFile;

import ru.cyneza.geo.services.PanoramaService;
import ru.cyneza.utils.IO;

public class PanoramaServiceImpl implements PanoramaService {
    private static final String ORGANIZATION_TEMPLATE_LOCATION = "organizations/";
    private static final String FILE_LOCATION = "files/";

    private final String templatesLocation;

    public PanoramaServiceImpl(Configuration configuration) {
        templatesLocation = configuration.get(String.class, "staticContent.files.organizationPageTemplates.folder");
    }

    @Override
    public String saveFileToOrg(UploadedFile file, long orgId) {

        File imgDir = new File(IO.combineAll(templatesLocation, ORGANIZATION_TEMPLATE_LOCATION, orgId + "", FILE_LOCATION));

        if (!imgDir.exists())
            imgDir.mkdirs();

        java.io.File target = new java.io.File(IO.combineAll(templatesLocation, ORGANIZATION_TEMPLATE_LOCATION, orgId + "", FILE_LOCATION, file.getFileName()));
        if (!isInsideFolder(imgDir, target)) {
            throw new IllegalArgumentException("Invalid file name: " + file.getFileName());
        }
        file.write(target);

        return IO.combineAll(FILE_LOCATION, file.getFileName());
    }

    @Override
    public String getPathToOrganizationFolder(long orgId) {
        return IO.combineAll(templatesLocation, ORGANIZATION_TEMPLATE_LOCATION, orgId +"");
    }

    @Override
    public void deleteFileByName(long orgId, String fileName) {

        File dir = new File(IO.combineAll(templatesLocation, ORGANIZATION_TEMPLATE_LOCATION, orgId + "", FILE_LOCATION));
        File file = new File(IO.combineAll(templatesLocation, ORGANIZATION_TEMPLATE_LOCATION, orgId + "", FILE_LOCATION, fileName));
        if (!isInsideFolder(dir, file)) {
            return;
        }
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Appending the separator keeps a sibling such as files2 from passing the prefix test. For
     * example, the name ../x resolves to organizations/5/x, which lacks the files/ prefix and is
     * rejected. Any IOException counts as outside.
     */
    private static boolean isInsideFolder(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
