/*
 * Holds what a page cache works with: the production-mode flag, the portal constants, the page
 * distributor and the file cache. All four are given to the constructor, stored in final fields
 * and fixed for the object's life.
 */
package ru.cyneza.geo.services.impl;

import ru.cyneza.geo.services.FileCache;
import ru.cyneza.geo.services.PageCacheService;
import ru.cyneza.geo.services.PageDistributor;
import ru.cyneza.geo.services.PortalConstants;

public class PageCacheServiceImpl implements PageCacheService {

    private final boolean productionMode;
    private final PortalConstants portalConstants;
    private final PageDistributor pageDistributor;
    private final FileCache fileCache;

    public PageCacheServiceImpl(boolean productionMode, PortalConstants portalConstants,
                                PageDistributor pageDistributor, FileCache fileCache) {
        this.productionMode = productionMode;
        this.portalConstants = portalConstants;
        this.pageDistributor = pageDistributor;
        this.fileCache = fileCache;
    }
}
