/*
 * Loads the playbill place named by the URL id, answering 404 when it is missing, and passivates
 * the same id. When the page's form succeeds, the place is saved.
 */
package ru.cyneza.geo.web.pages;

import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.lightstack.annotations.Transactional;
import com.googlecode.tapestry5commons.utils.HttpException;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.tapestry5.annotations.Property;

import ru.cyneza.geo.playbill.models.Place;

/**
 * The images of a place of the playbill, with an upload form: placeimages/&lt;place id&gt;.
 */
public class PlaceImages {

    @Resource
    private DaoManager daoManager;

    @Property
    private Place place;

    void onActivate(Long id) {
        place = daoManager.getGenericDao().findById(Place.class, id);
        if (place == null) {
            // A missing place stops the request before the form is rendered or processed.
            throw new HttpException(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    Long onPassivate() {
        return place.getId();
    }

    /** The editors have saved the uploaded images; the place keeps them. */
    @Transactional
    void onSuccess() {
        // Runs inside the transaction that TransactionalWorker's advice opens for @Transactional
        // methods. The save is committed only when onSuccess returns normally.
        daoManager.getGenericDao().save(place);
    }
}
