/*
 * Caches branches by town name. It starts empty and fills an entry only when a name is first
 * requested. The resolver finds every town with that name, collects their ids and loads the
 * branches for all of them at once.
 */
package ru.cyneza.geo.services.impl.cache;

import com.googlecode.daosupport.dao.DaoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.cyneza.geo.dao.RSBranchDao;
import ru.cyneza.geo.dao.TownDao;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.geoobject.Town;
import ru.cyneza.geo.utils.cache.SimpleCache;
import ru.cyneza.geo.utils.cache.SimpleCacheInitializer;
import ru.cyneza.geo.utils.cache.SimpleCacheKeyResolver;

public class RSBranchCacheByTownName extends SimpleCache<String, List<RSBranch>> {

    public RSBranchCacheByTownName(DaoManager daoManager) {
        super(new CacheInitializer(), new KeyResolver(daoManager));
    }

    private static class CacheInitializer implements SimpleCacheInitializer<String, List<RSBranch>> {

        @Override
        public Map<String, List<RSBranch>> initialize() {
            // Starts empty, so nothing is queried at startup.
            return new HashMap<String, List<RSBranch>>();
        }

    }

    private static class KeyResolver implements SimpleCacheKeyResolver<String, List<RSBranch>> {

        private final DaoManager daoManager;

        KeyResolver(DaoManager daoManager) {
            this.daoManager = daoManager;
        }

        @Override
        public List<RSBranch> resolve(String key) {
            // Several towns may share a name, so the branches of all of them are collected.
            List<Town> towns = daoManager.getDao(TownDao.class).findAllByName(key);
            List<Long> townIds = new ArrayList<Long>();
            for (Town town : towns) {
                townIds.add(town.getId());
            }
            return daoManager.getDao(RSBranchDao.class).findAllByTownIds(townIds);
        }

    }
}
