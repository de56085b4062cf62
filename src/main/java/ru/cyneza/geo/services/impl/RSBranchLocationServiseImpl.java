/*
 * Maps coordinates and geographic objects to branch locations. At construction it loads all
 * enabled branch locations once into an in-memory set. It also keeps the subset whose ids appear
 * among the configured v1 branch ids. Lookups resolve a branch id through the DAO or the town
 * cache, then pick the location with that id from the set. The set is filled only once, so a
 * branch enabled later is not found by this instance.
 */
package ru.cyneza.geo.services.impl;

import com.googlecode.daosupport.dao.DaoManager;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.cyneza.geo.dao.RSBranchDao;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.RSBranchLocation;
import ru.cyneza.geo.models.geoobject.District;
import ru.cyneza.geo.models.geoobject.GeoObject;
import ru.cyneza.geo.models.geoobject.Street;
import ru.cyneza.geo.models.geoobject.Town;
import ru.cyneza.geo.models.geoobject.building.Building;
import ru.cyneza.geo.services.PortalConstants;
import ru.cyneza.geo.services.RSBranchLocationService;
import ru.cyneza.geo.services.parser.RSBranchCacheByTownId;

public class RSBranchLocationServiseImpl implements RSBranchLocationService {
    private PortalConstants portalConstants;
    private final DaoManager daoManager;
    private RSBranchCacheByTownId rsbranchTownCache;

    /**
     * Holds the loaded locations whose ids appear among the values of the branchesV1 map from
     * portalConstants.
     */
    private Set<RSBranchLocation> branchesV1 = new HashSet<RSBranchLocation>();
    /**
     * Holds every enabled location loaded at construction; all lookups search it linearly by id.
     */
    private Set<RSBranchLocation> allBranches = new HashSet<RSBranchLocation>();

    public RSBranchLocationServiseImpl(DaoManager daoManager, PortalConstants portalConstants, RSBranchCacheByTownId rsbranchTownCache) {
        this.daoManager = daoManager;
        this.portalConstants = portalConstants;
        this.rsbranchTownCache = rsbranchTownCache;
        initRSBranchLocationCache();
    }

    private void initRSBranchLocationCache() {
        List<RSBranchLocation> branchs = daoManager.getDao(RSBranchDao.class).findAllEnabledRsbranchLocation();
        this.branchesV1 = new HashSet<RSBranchLocation>();

        Collection<Long> oldCircuitGeometriesBranchIds = portalConstants.getBranchesV1().values();
        for (RSBranchLocation branch : branchs) {
            allBranches.add(branch);
            if (oldCircuitGeometriesBranchIds.contains(branch.getId())) {
                branchesV1.add(branch);
            }
        }
    }

    @Override
    public RSBranchLocation getRsbranchLocationByCoodrinate(float x, float y) {
        RSBranch branch = daoManager.getDao(RSBranchDao.class).findForCoordinate(x, y);
        if (branch == null || branch.getId() == null) {
            return null;
        }
        for (RSBranchLocation branchLocation : allBranches) {
            if (branchLocation.getId().equals(branch.getId())) {
                return branchLocation;
            }
        }
        return null;
    }

    @Override
    public RSBranchLocation getRSbranchLocationByGeoobject(GeoObject geoobject) {
        if (geoobject == null) {
            return null;
        }
        Long townId = null;
        if (geoobject instanceof Building) {
            Building building = (Building)geoobject;
            if (building.getStreet() != null && building.getStreet().getTown() != null) {
                townId = building.getStreet().getTown().getId();
            }
        } else if (geoobject instanceof Street) {
            townId = ((Street) geoobject).getTown().getId();
        } else if (geoobject instanceof District) {
            townId = ((District) geoobject).getTown().getId();
        } else if (geoobject instanceof Town) {
            townId = geoobject.getId();
        }
        RSBranch branch = rsbranchTownCache.findByTownId(townId);
        if (branch == null || branch.getId() == null) {
            return null;
        }

        return getRsbranchLoactionByRsbranchId(branch.getId());

    }

    @Override
    public RSBranchLocation getRSbranchLocationByGeoobjectId(Long geoobjectId) {
        return getRSbranchLocationByGeoobject(daoManager.getGenericDao().findById(GeoObject.class, geoobjectId));
    }

    /**
     * branchId is boxed to Long for equals, so ids compare by value.
     */
    private RSBranchLocation getRsbranchLoactionByRsbranchId(long branchId) {
        for (RSBranchLocation brnanch : allBranches) {
            if (brnanch.getId().equals(branchId)) {
                return brnanch;
            }
        }
        return null;
    }

}
