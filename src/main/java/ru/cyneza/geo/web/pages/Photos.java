/*
 * Activation loads the geo object by id, or answers 404. It then fetches that object's accepted
 * photos in the order PhotoDao gives. The template iterates the list with the photo property and
 * uses the image service and the Photo class to show them.
 */
package ru.cyneza.geo.web.pages;

import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.daosupport.models.EntityBean;
import com.googlecode.tapestry5commons.utils.HttpException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.tapestry5.annotations.Property;

import ru.cyneza.geo.dao.PhotoDao;
import ru.cyneza.geo.models.geoobject.GeoObject;
import ru.cyneza.geo.models.social.Photo;
import ru.cyneza.geo.services.ImageService;

/**
 * The accepted photos of a geo object, with their ratings: photos/&lt;geo object id&gt;.
 */
public class Photos {

    @Resource
    private DaoManager daoManager;

    @Property
    @Resource
    private ImageService photoImageService;

    @Property
    private GeoObject geoObject;

    @Property
    private List<EntityBean<Long>> photos;

    /**
     * Set by the template's loop, one photo at a time.
     */
    @Property
    private Photo photo;

    void onActivate(Long id) {
        geoObject = daoManager.getGenericDao().findById(GeoObject.class, id);
        if (geoObject == null) {
            throw new HttpException(HttpServletResponse.SC_NOT_FOUND);
        }
        // The DAO is queried only after the geo object exists. Its result is copied into a list
        // typed by EntityBean<Long>, the element type the photos property declares.
        photos = new ArrayList<EntityBean<Long>>(daoManager.getDao(PhotoDao.class).findAllForGeoobjectAcceptedOrderRate(id));
    }

    Long onPassivate() {
        return geoObject.getId();
    }

    /**
     * Lets the template name the Photo type where a Class value is expected.
     */
    public Class<Photo> getPhotoClass() {
        return Photo.class;
    }
}
