/*
 * Lists every WebTown row through the generic DAO. The template loops over them with the webTown
 * property.
 */
package ru.cyneza.geo.web.pages.admin;

import com.googlecode.daosupport.dao.DaoManager;

import java.util.List;

import javax.annotation.Resource;

import org.apache.tapestry5.annotations.Property;

import ru.cyneza.geo.models.playbill.WebTown;

/**
 * The towns of the portal, with their subdomains.
 */
public class Towns {

    @Resource
    private DaoManager daoManager;

    @Property
    private WebTown webTown;

    public List<WebTown> getWebTowns() {
        // Queried anew each time the getter is called.
        return daoManager.getGenericDao().findAll(WebTown.class);
    }
}
