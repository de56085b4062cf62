/*
 * Shows how many IP ranges RSBranchDao reports. The "load" action reloads them from the archive
 * URL injected from configuration.
 */
package ru.cyneza.geo.web.pages.admin;

import com.googlecode.daosupport.dao.DaoManager;

import java.io.IOException;

import javax.annotation.Resource;

import org.apache.tapestry5.ioc.annotations.Inject;

import ru.cyneza.geo.dao.RSBranchDao;
import ru.cyneza.geo.utils.IPLoaderFromIpGeoBase;
import ru.cyneza.geo.web.coretapesry.ConfigurationValue;

/**
 * The IP ranges by which a visitor's town is found: how many there are, and their reload from the
 * ipgeobase archive at the URL of the setting paths.ipGeoBase.
 */
public class GeoIp {

    /**
     * Injected from the setting paths.ipGeoBase when the page is built.
     */
    @ConfigurationValue("paths.ipGeoBase")
    private String ipGeoBaseUrl;

    @Inject
    private IPLoaderFromIpGeoBase ipLoader;

    @Resource
    private DaoManager daoManager;

    public int getRangesCount() {
        // Queried on each call, so the count reflects a load finished in the same request.
        return daoManager.getDao(RSBranchDao.class).getIpBaseCount();
    }

    /**
     * Handles the action event of the component with id "load". Any IOException from the loader
     * escapes to the request's error handling.
     */
    void onActionFromLoad() throws IOException {
        ipLoader.load(ipGeoBaseUrl);
    }
}
