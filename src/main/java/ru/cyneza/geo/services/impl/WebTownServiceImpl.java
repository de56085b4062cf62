/*
 * Works out which WebTown a web request belongs to and keeps that choice in a cookie.
 * getCurrentWebTown tries the subdomain, then the town id stored in the cookie, then an IP lookup,
 * then the default town loaded in the constructor, and it writes the winner back through
 * setCurrentWebTown. The other lookups (by key, town id, town name, branch or event context) scan
 * the shared WebTownCacheById with a match criteria. findWebTownByTownName first goes through
 * RSBranchCacheByTownName and then maps the chosen branch back to a WebTown through
 * getWebTownByRSBranch.
 */
package ru.cyneza.geo.services.impl;

import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.lightstack.log.LoggerFactory;

import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.EventContext;
import org.slf4j.Logger;

import ru.cyneza.geo.dao.RSBranchDao;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.geoobject.Town;
import ru.cyneza.geo.models.playbill.MapInfo;
import ru.cyneza.geo.models.playbill.WebTown;
import ru.cyneza.geo.services.PortalConstants;
import ru.cyneza.geo.services.RequestIPService;
import ru.cyneza.geo.services.WebTownService;
import ru.cyneza.geo.services.cookie.CookieManager;
import ru.cyneza.geo.services.impl.cache.RSBranchCacheByMainTownId;
import ru.cyneza.geo.services.impl.cache.RSBranchCacheByTownName;
import ru.cyneza.geo.services.impl.cache.WebTownCacheById;
import ru.cyneza.geo.services.portal.SubdomainService;
import ru.cyneza.geo.utils.cache.SimpleCacheCriteria;

public class WebTownServiceImpl implements WebTownService {

    /**
     * These Novokuznezk values are used only by getTransientNovokuznezk: a Town id plus the map
     * extent and maximum resolution it puts into MapInfo.
     */
    private static final long NOVOKUZNEZK_ID = 3L;
    private static final double NOVOKUZNEZK_MIN_X = 9667958;
    private static final double NOVOKUZNEZK_MIN_Y = 7075417;
    private static final double NOVOKUZNEZK_MAX_X = 9727542;
    private static final double NOVOKUZNEZK_MAX_Y = 7117850.5;
    private static final double NOVOKUZNEZK_RESOLUTION = 232.75;

    private static final Logger LOGGER = LoggerFactory.make();

    private PortalConstants portalConstants;

    private CookieManager cookieManager;

    private final WebTownCacheById webTownCache;
    private final RSBranchCacheByMainTownId rsBranchCacheByTonwId;
    private final RSBranchCacheByTownName rsBranchCacheByTownName;

    private final WebTown defaultWebTown;
    private final DaoManager daoManager;
    private final SubdomainService subdomainService;
    private final RequestIPService requestIPService;

    public WebTownServiceImpl(
            DaoManager daoManager,
            CookieManager cookieManager,
            SubdomainService subdomainService,
            RequestIPService requestIPService,
            PortalConstants portalConstants) {
        this.cookieManager = cookieManager;
        this.subdomainService = subdomainService;
        // portalConstants must be assigned before getDefaultWebTown runs a few lines below,
        // because that method reads the default domain key from it.
        this.portalConstants = portalConstants;
        this.webTownCache = new WebTownCacheById(daoManager);
        this.rsBranchCacheByTonwId = new RSBranchCacheByMainTownId(daoManager);
        this.rsBranchCacheByTownName = new RSBranchCacheByTownName(daoManager);
        this.defaultWebTown = getDefaultWebTown(daoManager);
        this.daoManager = daoManager;
        this.requestIPService = requestIPService;
    }

    /**
     * Loads the WebTown whose key equals the configured default domain key and takes the first row
     * if there are several; if there is none, the constructor throws, so the service cannot be
     * built without it.
     */
    private WebTown getDefaultWebTown(DaoManager daoManager) {
        final List<WebTown> wts = daoManager.getGenericDao().findAllByProperty(WebTown.class, "key", portalConstants.getDefaultDomainKey());
        if (!wts.isEmpty()) {
            return wts.get(0);
        } else {
            throw new RuntimeException("Cant find " + portalConstants.getDefaultDomainKey() + " key in DB!");
        }
    }

    /**
     * Get current town: by domain -> by cookie -> by IP -> default town
     */
    @Override
    public WebTown getCurrentWebTown() {
        // Every call also updates the cookie, so a town found by domain or IP becomes the cookie's
        // town for the next request.
        WebTown webTown = getWebTownByDomain();
        if (webTown == null) {
            webTown = webTownCache.get(cookieManager.getTownId());
        }
        if (webTown == null) {
            webTown = searchByIP();
        }
        if (webTown == null) {
            webTown = defaultWebTown;
        }
        if (webTown == null) {
            throw new IllegalStateException("webTown is null");
        }

        setCurrentWebTown(webTown);
        return webTown;
    }

    @Override
    public Long getWebTownIdFromCookie() {
        return cookieManager.getTownId();
    }

    @Override
    public WebTown getWebTownByDomain() {
        final String townDomain = subdomainService.getSubdomain();
        // With no subdomain the cache is not scanned and the caller moves on to the next fallback.
        if (townDomain != null) {
            Collection<WebTown> webTowns = webTownCache.get(new SimpleCacheCriteria<Long, WebTown>() {
                @Override
                public boolean match(Long k, WebTown value) {
                    // Null cache values never match, and the domain comparison is exact and
                    // case-sensitive.
                    if (value != null) {
                        return value.getDomainName().equals(townDomain);
                    } else {
                        return false;
                    }
                }
            }, 1);
            // A town is returned only when exactly one WebTown has this domain; otherwise the
            // result is null.
            if (webTowns != null && webTowns.size() == 1) {
                return webTowns.iterator().next();
            }
        }
        return null;
    }

    @Override
    public void setCurrentWebTown(WebTown town) {
        // The cookie is rewritten only when the stored id differs, so the same value is not set
        // again on every request.
        if (!town.getId().equals(cookieManager.getTownId())) {
            cookieManager.setTownId(town.getId());
        }
    }

    protected WebTown searchByIP() {
        String ip = requestIPService.getIp();
        try {
            WebTown webTownByIp = daoManager.getDao(RSBranchDao.class).findWebTownByIp(ip);
            // A disabled town is treated as not found, so getCurrentWebTown falls back to the
            // default.
            if (webTownByIp == null || !webTownByIp.isEnabled()) {
                return null;
            } else {
                return webTownByIp;
            }
        } catch (Exception e) {
            LOGGER.error("Error getting town by ip", e);
            return null;
        }
    }

    @Override
    public RSBranch getBranch() {
        // The branch cache is keyed by the underlying Town id, not by the WebTown id.
        Long townId = getCurrentWebTown().getTown().getId();
        return rsBranchCacheByTonwId.get(townId);
    }

    @Override
    public Town getCurrentTown() {
        return getCurrentWebTown().getTown();
    }

    @Override
    public void setCurrentWebTownByKey(final String key) {
        Collection<WebTown> webTown = webTownCache.get(new SimpleCacheCriteria<Long, WebTown>() {
            @Override
            public boolean match(Long k, WebTown value) {
                return value.getKey().equals(key);
            }
        }, 1);
        // The key comparison here is exact and case-sensitive, unlike getWebTownFromContext;
        // anything other than one match throws.
        if (webTown.size() == 1) {
            setCurrentWebTown(webTown.iterator().next());
        } else {
            throw new IllegalArgumentException("Wrong town key");
        }
    }

    @Override
    public void setCurrentWebTownByTownId(final Long townId) {
        Collection<WebTown> webTown = webTownCache.get(new SimpleCacheCriteria<Long, WebTown>() {
            @Override
            public boolean match(Long key, WebTown value) {
                return townId.equals(value.getTown().getId());
            }
        }, 1);
        if (webTown.size() == 1) {
            setCurrentWebTown(webTown.iterator().next());
        } else {
            throw new IllegalArgumentException("Wrong town id");
        }
    }

    @Override
    public void setCurrentRSBranch(RSBranch branch) {
        // A branch is mapped to the WebTown of its main town.
        setCurrentWebTownByTownId(branch.getMainTown().getId());
    }

    @Override
    public WebTown getWebTownFromContext(EventContext ec) {
        if (ec != null && ec.getCount() > 0) {
            // Context values are tried in order and the first one that matches a key wins; for
            // example, with context ("news", "nvkz"), if "news" matches no key, the WebTown keyed
            // "nvkz" is returned.
            for (int i = 0; i < ec.getCount(); i++) {
                // town keys are compared case-insensitively
                final String key = ec.get(String.class, i).toLowerCase();
                Collection<WebTown> webTown = webTownCache.get(new SimpleCacheCriteria<Long, WebTown>() {
                    @Override
                    public boolean match(Long k, WebTown value) {
                        if (value == null) {
                            return false;
                        }
                        return value.getKey().toLowerCase().equals(key);
                    }
                }, 1);
                if (webTown.size() != 0) {
                    return webTown.iterator().next();
                }
            }
        }
        return null;
    }

    @Override
    public WebTown findWebTownByName(String name) {
        // A null or empty name returns null without scanning the cache.
        if (!StringUtils.isEmpty(name)) {
            final String town = name;
            Collection<WebTown> webTown = webTownCache.get(new SimpleCacheCriteria<Long, WebTown>() {
                @Override
                public boolean match(Long k, WebTown value) {
                    // Matches the exact name of the underlying Town.
                    return town.equals(value.getTown().getName());
                }
            }, 1);

            if (!webTown.isEmpty()) {
                return webTown.iterator().next();
            }
        }
        return null;
    }

    @Override
    public WebTown getTransientNovokuznezk() {
        // Built fresh on every call and never put in the cache.
        WebTown webTown = new WebTown();
        webTown.setId(-1L);
        webTown.setKey("nvkz");
        webTown.setTown(new Town());
        webTown.getTown().setId(NOVOKUZNEZK_ID);
        MapInfo mapInfo = new MapInfo();
        webTown.setMapInfo(mapInfo);
        webTown.getMapInfo().setMapMinX(NOVOKUZNEZK_MIN_X);
        webTown.getMapInfo().setMapMinY(NOVOKUZNEZK_MIN_Y);
        webTown.getMapInfo().setMapMaxX(NOVOKUZNEZK_MAX_X);
        webTown.getMapInfo().setMapMaxY(NOVOKUZNEZK_MAX_Y);
        webTown.getMapInfo().setMaxResolution(NOVOKUZNEZK_RESOLUTION);
        return webTown;
    }

    /**
     * These protected getters give subclasses the cache, the default town and the cookie manager.
     */
    protected WebTownCacheById getWebTownCache() {
        return webTownCache;
    }

    protected WebTown getDefaultWebTown() {
        return defaultWebTown;
    }

    protected CookieManager getCookieManager() {
        return cookieManager;
    }

    @Override
    public WebTown getWebTownByRSBranch(RSBranch branch) {
        if (branch == null) {
            return null;
        }
        final Long townId = branch.getMainTown().getId();
        Collection<WebTown> webTowns = webTownCache.get(new SimpleCacheCriteria<Long, WebTown>() {
            @Override
            public boolean match(Long key, WebTown value) {
                // WebTowns without a Town are skipped, so they are never returned for a branch.
                if (value.getTown() != null) {
                    return townId.equals(value.getTown().getId());
                } else {
                    return false;
                }
            }
        }, 1);
        if (!webTowns.isEmpty()) {
            return webTowns.iterator().next();
        } else {
            return null;
        }
    }

    @Override
    public WebTown findWebTownByTownName(String townName, Long branchId) {
        if (townName == null || townName.isEmpty()) {
            return null;
        }
        // The name is lowercased to form the cache key, so "Moscow" and "moscow" share one entry.
        List<RSBranch> branches = rsBranchCacheByTownName.get(townName.toLowerCase());
        RSBranch foundBranch = null;
        if (branchId != null) {
            // If several branches had the same id, the last one would be kept. Example: for
            // branches [A id 5, B id 7], branchId 7 picks B, while branchId 9 or null falls back
            // to A below.
            for (RSBranch branch : branches) {
                if (branch.getId().equals(branchId)) {
                    foundBranch = branch;
                }
            }
        }
        if (foundBranch == null && !branches.isEmpty()) {
            foundBranch = branches.get(0);
        }
        // If no branch has this town name, foundBranch stays null and the result is null.
        return getWebTownByRSBranch(foundBranch);
    }

}
