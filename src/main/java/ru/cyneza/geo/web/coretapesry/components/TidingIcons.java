/*
 * Exposes a news item and two display flags to its template, and looks up that item's comment
 * count through TidingDao.
 */
package ru.cyneza.geo.web.coretapesry.components;

import com.googlecode.daosupport.dao.DaoManager;

import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;

import ru.cyneza.geo.dao.TidingDao;
import ru.cyneza.news.models.Tiding;

public class TidingIcons {

    @Parameter(required = true, allowNull = false)
    @Property
    private Tiding tiding;

    @Inject
    private DaoManager daoManager;

    @Property
    @Parameter
    private boolean fullName;

    @Property
    @Parameter
    private boolean withOutPhoto;

    /**
     * Runs a DAO query on every call; its parameter hides the field, so the template passes the
     * item in explicitly.
     */
    public Long getCommentsCount(Tiding tiding){
      return  daoManager.getDao(TidingDao.class).findCommentsCount(tiding);
    }

}
