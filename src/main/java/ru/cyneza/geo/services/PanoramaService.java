/*
 * Contract for files kept in an organization's folder, keyed by organization id. It saves uploads,
 * resolves the folder path and deletes files by name.
 */
package ru.cyneza.geo.services;

import org.apache.tapestry5.upload.services.UploadedFile;

/**
 * Files of an organization's page template, kept in its folder.
 */
public interface PanoramaService {

    /** Stores the uploaded file and returns its path relative to the organization's folder. */
    String saveFileToOrg(UploadedFile file, long orgId);

    String getPathToOrganizationFolder(long orgId);

    void deleteFileByName(long orgId, String fileName);
}
