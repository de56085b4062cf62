/*
 * Declares image storage operations keyed by a Serializable id. Most methods also take a type
 * string that selects one stored variant of the image. isExistsImage has forms both with and
 * without a variant.
 */
package ru.cyneza.geo.services;

import java.io.Serializable;

import ru.cyneza.geo.services.imaging.Dimenssion;
import ru.cyneza.geo.services.impl.utils.Metadata;

public interface ImageService {
    public void createImage(Serializable id, byte[] content) throws RuntimeException;
    public String getContentType(Serializable id, String type);
    public String getURL(Serializable id, String type);
    public boolean isExistsImage(Serializable id);
    public boolean isExistsImage(Serializable id, String type);
    public void removeImage(Serializable id);
    public String getMetadataUrl(Serializable id, String type);
    public Dimenssion getSize(Serializable id, String type);
    public String getImagesFolderUrl();
    public byte[][] getBytes(Serializable serializable);
    public Metadata getMetadata(Serializable id, String string);
}
