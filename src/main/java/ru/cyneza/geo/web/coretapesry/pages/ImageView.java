/*
 * Streams a stored image as an inline response. The first context value is the image id, and the
 * optional second and third values are the width and height passed on to ResponseHelper. For
 * example, context 42/200 gives image 42, width 200 and no height.
 */
package ru.cyneza.geo.web.coretapesry.pages;

import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.lightstack.annotations.Transactional;

import javax.annotation.Resource;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.StreamResponse;

import ru.cyneza.geo.models.BinaryFileInDb;
import ru.cyneza.geo.web.utils.tapestry.ResponseHelper;

/**
 * Страница для вывода картинки
 *
 */
public class ImageView {
    
    @Resource
    private DaoManager daoManager;
    
    // PostgreSQL hands out the image's large object only inside a transaction.
    @Transactional
    public StreamResponse onActivate(EventContext context) {
        // The id is always read from position 0; width and height stay null unless enough values
        // follow.
        Long imageId = context.get(Long.class, 0);
        Integer width = null;
        Integer height = null;
        if (context.getCount() > 1) {
            width = context.get(Integer.class, 1);
        }
        if (context.getCount() > 2 ) {
            height = context.get(Integer.class, 2);
        }

        BinaryFileInDb image = daoManager.getGenericDao().findById(BinaryFileInDb.class, imageId);
        return ResponseHelper.imageInlineResponse(image, width, height);
    }

}
