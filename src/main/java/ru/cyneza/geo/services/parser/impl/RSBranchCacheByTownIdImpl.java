/*
 * Maps a town id to the RSBranch that serves it, through a SimpleCache built in the constructor.
 * The cache gets an initializer that loads every branch and indexes it under the id of each of its
 * towns. It also gets a resolver that looks up one town id through the DAO's findByTown.
 * findByTownId hands the town id straight to the cache.
 */
package ru.cyneza.geo.services.parser.impl;

import com.googlecode.daosupport.dao.DaoManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.cyneza.geo.dao.RSBranchDao;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.services.parser.RSBranchCacheByTownId;
import ru.cyneza.geo.utils.cache.SimpleCache;
import ru.cyneza.geo.utils.cache.SimpleCacheInitializer;
import ru.cyneza.geo.utils.cache.SimpleCacheKeyResolver;

public class RSBranchCacheByTownIdImpl implements RSBranchCacheByTownId {

    private final DaoManager daoManager;
    private SimpleCache<Long, RSBranch> rsBranchCache;

    public RSBranchCacheByTownIdImpl(DaoManager daoManager) {
        this.daoManager = daoManager;

        initRSBranchCache();
    }

    private void initRSBranchCache() {
        rsBranchCache = new SimpleCache<Long, RSBranch>(new SimpleCacheInitializer<Long, RSBranch>() {
            @Override
            public Map<Long, RSBranch> initialize() {
                final Map<Long, RSBranch> cache = new HashMap<>();

                List<RSBranch> allRsBranch = daoManager.getDao(RSBranchDao.class).findAll();

                // If two branches list the same town, the later branch in findAll order overwrites
                // the earlier one under that town id.
                for (int i = 0; i < allRsBranch.size(); i++) {

                    RSBranch branch = allRsBranch.get(i);

                    for (int j = 0; j < branch.getTowns().size(); j++) {
                        cache.put(branch.getTowns().get(j).getId(), allRsBranch.get(i));
                    }
                }

                return cache;
            }
        }, new SimpleCacheKeyResolver<Long, RSBranch>() {
            @Override
            public RSBranch resolve(Long key) {
                // A null town id yields null without a database query.
                if (key == null) {
                    return null;
                }
                return daoManager.getDao(RSBranchDao.class).findByTown(key);
            }
        });
    }

    @Override
    public RSBranch findByTownId(Long townId) {
        return rsBranchCache.get(townId);
    }
}
