/*
 * Caches, per town id, the branch whose main town it is. The initializer starts the cache with an
 * empty HashMap, so nothing is loaded up front. The key resolver asks RSBranchDao.findByMainTown
 * about a requested town, and SimpleCache decides when each of the two is called.
 */
package ru.cyneza.geo.services.impl.cache;

import com.googlecode.daosupport.dao.DaoManager;

import java.util.HashMap;
import java.util.Map;

import ru.cyneza.geo.dao.RSBranchDao;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.utils.cache.SimpleCache;
import ru.cyneza.geo.utils.cache.SimpleCacheInitializer;
import ru.cyneza.geo.utils.cache.SimpleCacheKeyResolver;

/**
 * Maps a Town id to the branch whose main town it is; filled on demand.
 */
public class RSBranchCacheByMainTownId extends SimpleCache<Long, RSBranch> {

    public RSBranchCacheByMainTownId(final DaoManager daoManager) {
        super(new SimpleCacheInitializer<Long, RSBranch>() {
            @Override
            public Map<Long, RSBranch> initialize() {
                return new HashMap<Long, RSBranch>();
            }
        }, new SimpleCacheKeyResolver<Long, RSBranch>() {
            @Override
            public RSBranch resolve(Long townId) {
                return daoManager.getDao(RSBranchDao.class).findByMainTown(townId);
            }
        });
    }
}
