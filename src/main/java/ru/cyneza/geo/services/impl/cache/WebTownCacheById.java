/*
 * Caches every WebTown by its id, loading all records when the cache is initialized. An id that is
 * not in the map is resolved with a single findById call.
 */
package ru.cyneza.geo.services.impl.cache;

import com.googlecode.daosupport.dao.DaoManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.cyneza.geo.models.playbill.WebTown;
import ru.cyneza.geo.utils.cache.SimpleCache;
import ru.cyneza.geo.utils.cache.SimpleCacheInitializer;
import ru.cyneza.geo.utils.cache.SimpleCacheKeyResolver;

public class WebTownCacheById extends SimpleCache<Long, WebTown> {

	public WebTownCacheById(final DaoManager daoManager) {
		super(new SimpleCacheInitializer<Long, WebTown>() {

			@Override
			public Map<Long, WebTown> initialize() {
				List<WebTown> all = daoManager.getGenericDao().findAll(WebTown.class);
				Map<Long, WebTown> cacheMap = new HashMap<Long, WebTown>(all.size());
				for (WebTown webTown : all) {
					boolean enabled = webTown.getTown() != null && webTown.getTown().getRegion() != null && webTown.getTown().getRegion().getCountry() != null;
					// Each WebTown is stored under its id whether or not it has a Town, region or
					// country.
					cacheMap.put(webTown.getId(), webTown);
				}
				return cacheMap;
			}
		}, new SimpleCacheKeyResolver<Long, WebTown>() {

			@Override
			public WebTown resolve(Long key) {
				// An id that is not in the map is looked up individually through the DAO.
				return daoManager.getGenericDao().findById(WebTown.class, key);
			}

		});
	}
}
