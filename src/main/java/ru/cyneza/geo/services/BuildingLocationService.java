package ru.cyneza.geo.services;

import com.googlecode.daosupport.dao.DaoManager;

import org.apache.tapestry5.services.Request;

/**
 * Service that find current location using request and the DaoManager.
 *
 */
public interface BuildingLocationService {
    /**
     * Find current location.
     * @param request is a current request.
     * @param daoManager is a DaoManager.
     * @return the found location.
     */
    public BuildingLocation buildingLocation(Request request, DaoManager daoManager);
}
