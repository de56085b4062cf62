/*
 * Caches portal menus per branch id and rebuilds the whole map from the DAO at read time when it
 * is missing or older than one minute. A rebuild fills a fresh map and swaps it in under the
 * shared mutex, so a reader sees either the old map or the new one. A branch that is absent from
 * the map has its menu loaded straight from the DAO, and that menu is not stored.
 */
package ru.cyneza.geo.services.portal;

import com.googlecode.daosupport.dao.DaoManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.tapestry5.ioc.annotations.Inject;

import ru.cyneza.geo.dao.lightstack.PortalDao;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.portal.PortalMenu;

public class PortalMenuCacheService {

    private static final long UPDATE_INTERVAL = 1000 * 60;
    private Long lastUpdate ;

    protected static volatile Object mutex = new Object();

    @Inject
    private DaoManager daoManager;
    private Map<Long,List<PortalMenu>> portalMenu;

    public List<PortalMenu> getPortalMunuForBranch(RSBranch rsbranch) {
        if (portalMenu == null || lastUpdate == null || System.currentTimeMillis() - lastUpdate > UPDATE_INTERVAL) {
            updateCache();
        }
        List<PortalMenu> result = null;

        synchronized (mutex) {
            result = portalMenu.get(rsbranch.getId());
        }

        if (result == null) {
            // ветки нет в кеше - загружаем меню напрямую
            result = getPortalMenuForBranch(rsbranch);
        }

        return result;

    }

    private void updateCache() {
        // The timestamp is set before the reload, so the one-minute interval counts from the start
        // of the rebuild.
        lastUpdate = System.currentTimeMillis();
        Map<Long,List<PortalMenu>> result = new HashMap<>();
        List<RSBranch> rsbranches = daoManager.getGenericDao().findAll(RSBranch.class);
        for (RSBranch rsbranch : rsbranches) {
            result.put(rsbranch.getId(), getPortalMenuForBranch(rsbranch));
        }
        synchronized (mutex) {
            this.portalMenu = result;
        }
    }

    private List<PortalMenu> getPortalMenuForBranch(RSBranch rsbranch) {
        return daoManager.getDao(PortalDao.class).getPortalMenuListForBranch(rsbranch);
    }
}
