/*
 * Caches Town lookups keyed by lowercased name plus town type, backed by TownDao. The cache is
 * given an initializer that loads every town into a map and a resolver that fetches one town by
 * key. The resolver uses a name-only query when the key has no type. findByNameAndType lowercases
 * its input before lookup, so differently cased names form the same key.
 */
package ru.cyneza.geo.services.cache.impl;

import com.googlecode.daosupport.dao.DaoManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.cyneza.geo.dao.TownDao;
import ru.cyneza.geo.models.geoobject.Town;
import ru.cyneza.geo.models.geoobject.TownType;
import ru.cyneza.geo.services.cache.TownCache;
import ru.cyneza.geo.services.parser.TownName;
import ru.cyneza.geo.utils.cache.SimpleCache;
import ru.cyneza.geo.utils.cache.SimpleCacheInitializer;
import ru.cyneza.geo.utils.cache.SimpleCacheKeyResolver;

public class TownCacheImpl implements TownCache {

    private final DaoManager daoManager;
    private SimpleCache<TownName, Town> townCache;

    public TownCacheImpl(DaoManager daoManager) {
        this.daoManager = daoManager;
        initTownCache();
    }

    private void initTownCache() {
        townCache = new SimpleCache<TownName, Town>(new SimpleCacheInitializer<TownName, Town>() {

            @Override
            public Map<TownName, Town> initialize() {
                List<Town> towns = daoManager.getDao(TownDao.class).findAll();
                Map<TownName, Town> result = new HashMap<TownName, Town>();
                for (Town town : towns) {
                    // Null towns and towns without a name are skipped. On a duplicate key the
                    // first town in findAll order is kept, so two towns with the same name and
                    // type map to whichever came first.
                    if ((town != null) && (town.getName() != null)) {
                        TownName townName = new TownName("");
                        townName.setName(town.getName().toLowerCase());
                        townName.setTownType(town.getType());
                        if (result.get(townName) == null) {
                            result.put(townName, town);
                        }
                    }
                }
                return result;
            }
        }, new SimpleCacheKeyResolver<TownName, Town>() {

            @Override
            public Town resolve(TownName key) {
                if ((key != null) && (key.getName() != null)) {
                    // A null type selects the name-only query instead of passing null to
                    // findByNameAndType.
                    if (key.getTownType() == null) {
                        return daoManager.getDao(TownDao.class).findByName(key.getName());
                    } else {
                        return daoManager.getDao(TownDao.class).findByNameAndType(key.getName(), key.getTownType());
                    }
                } else {
                    return null;
                }
            }
        });
    }

    @Override
    public Town findByNameAndType(String name, TownType type) {
        // Null or empty names return null without consulting the cache or the database.
        if ((name != null) && !name.equals("")) {
            TownName townName = new TownName("");
            townName.setName(name.toLowerCase());
            townName.setTownType(type);
            return townCache.get(townName);
        }
        return null;
    }

}
