/*
 * Caches PageTitle records per page name, each held as an inner map keyed by town and language.
 * The page names given to the constructor are loaded at once, and any other page is fetched from
 * the DAO when it is first requested. generateKey builds the inner key, so callers must use it to
 * look up the same format that parseResult stores.
 */
package ru.cyneza.geo.services.impl.cache;

import com.googlecode.daosupport.dao.DaoManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.cyneza.geo.models.playbill.WebTown;
import ru.cyneza.geo.models.portal.PageTitle;
import ru.cyneza.geo.utils.cache.SimpleCache;
import ru.cyneza.geo.utils.cache.SimpleCacheInitializer;
import ru.cyneza.geo.utils.cache.SimpleCacheKeyResolver;

public class PageTitleCacheByName extends SimpleCache<String, Map<String, PageTitle>> {

	public PageTitleCacheByName(final DaoManager daoManager, final String... pageNames) {
		super(new SimpleCacheInitializer<String, Map<String, PageTitle>>() {

			@Override
			public Map<String, Map<String, PageTitle>> initialize() {
				// The map is sized for the preloaded pages; pages resolved later are added by the
				// SimpleCache.
				Map<String, Map<String, PageTitle>> cacheMap = new HashMap<String, Map<String, PageTitle>>(pageNames.length);
				for (String pageName : pageNames) {
					List<PageTitle> pageTitles = daoManager.getGenericDao().findAllByProperty(PageTitle.class, "page", pageName);
					cacheMap.put(pageName, parseResult(pageTitles));
				}
				return cacheMap;
			}
		}, new SimpleCacheKeyResolver<String, Map<String,PageTitle>>() {

			@Override
			public Map<String, PageTitle> resolve(String key) {
				// Pages not preloaded are fetched with the same query and parsed the same way.
				return parseResult(daoManager.getGenericDao().findAllByProperty(PageTitle.class, "page", key));
			}
		});
	}

	private static Map<String, PageTitle> parseResult(List<PageTitle> pageTitles) {
		Map<String, PageTitle> result = new HashMap<String, PageTitle>();
		for (PageTitle pageTitle : pageTitles) {
			// Titles with the same town and language overwrite each other, so only the last one in
			// the list is kept.
			result.put(generateKey(pageTitle.getWebTown(), pageTitle.getLanguage()), pageTitle);
		}
		return result;
	}

	/**
	 * Missing parts become empty strings: a WebTown with id 12 and "ru" gives "[ru]12", no town
	 * and "ru" gives "[ru]", and neither gives "[]".
	 */
	public static String generateKey(WebTown webTown, String language) {
		String wTownId = "";
		if (webTown != null) {
			wTownId = webTown.getId().toString();
		}
		String lang = "";
		if (language != null) {
			lang = language;
		}

		return String.format("[%s]%s", lang, wTownId);
	}
}
