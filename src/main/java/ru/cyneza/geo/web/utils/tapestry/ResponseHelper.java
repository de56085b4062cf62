/*
 * Builds Tapestry StreamResponse objects that serve an image stored as a BinaryFileInDb, either
 * inline or as a download attachment. The overloads taking an id look the record up through the
 * DAO and delegate to the overloads taking the loaded entity. Those wrap the entity's bytes in a
 * ByteArrayInputStream and pass them, with the stored content type, to CostomizableInlineResponse
 * or CostomizableAttachmentResponse. A null id returns a null response without any lookup.
 */
package ru.cyneza.geo.web.utils.tapestry;

import com.googlecode.daosupport.dao.DaoManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.tapestry5.StreamResponse;

import ru.cyneza.geo.dao.DaoManagerServer;
import ru.cyneza.geo.models.BinaryFileInDb;
import ru.cyneza.geo.models.social.ImageHelper2;
import ru.cyneza.geo.web.utils.ImageContentTypeHelper;

/**
 * Вспомогательный класс для работы с ответами сервлета.
 * 
 */
public class ResponseHelper {
   
    public static StreamResponse imageInlineResponse(Long imageId, DaoManager daoManager) {
        if (imageId == null) {
            return null;
        }
        BinaryFileInDb image = daoManager.getGenericDao().findById(BinaryFileInDb.class, imageId);
        InputStream is = new ByteArrayInputStream(image.getBytes());
        return new CostomizableInlineResponse(is,
                image.getContentType());
    }

    public static StreamResponse imageInlineResponse(BinaryFileInDb file, Integer width, Integer height) {

        byte[] bytes = file.getBytes();
        // Resizing happens only when both dimensions are given; if either is null the stored bytes
        // are streamed unchanged. The stored content type is sent in both cases.
        if (width != null && height != null) {
            bytes = ImageHelper2.cropAndResize(file.getBytes(), width, height).getData();
        }
        InputStream is = new ByteArrayInputStream(bytes);

        return new CostomizableInlineResponse(is,
                file.getContentType());
    }

    public static StreamResponse imageInlineResponse(Long imageId, Integer width, Integer height, DaoManagerServer daoManager) {
        if (imageId == null) {
            return null;
        }
        BinaryFileInDb image = daoManager.findById(BinaryFileInDb.class, imageId);

        return imageInlineResponse(image, width, height);
    }

    public static StreamResponse imageAttachmentResponse(Long imageId,
            DaoManager daoManager) {
        // Delegates with the fixed attachment name "default".
        return imageAttachmentResponse(imageId, "default", daoManager);
    }

    public static StreamResponse imageAttachmentResponse(Long imageId, String name,
            DaoManager daoManager) {
        if (imageId == null) {
            return null;
        }
        BinaryFileInDb file = daoManager.getGenericDao().findById(BinaryFileInDb.class, imageId);
        return imageAttachmentResponse(file, name);
    }

    public static StreamResponse imageAttachmentResponse(BinaryFileInDb file, String name ) {
        InputStream is = new ByteArrayInputStream(file.getBytes());
        String extension = file.getExtension();
        // A stored extension is used when present; only when it is null is one derived from the
        // content type through ImageContentTypeHelper.
        if (extension == null) {
            extension = ImageContentTypeHelper.getExtension(file.getContentType());
        }
        return new CostomizableAttachmentResponse(is, file.getContentType(), name,
                extension );
    }
}
