/*
 * Returns the page title for a page name, town and locale from a PageTitleCacheByName that covers
 * the page names given at construction. The cache object is replaced on the first call, because
 * lastUpdate starts null, and again whenever more than 15 minutes have passed since the last
 * replacement. Lookup falls back from the most specific key to the least specific. It ends with an
 * empty PageTitle, so the result is never null.
 */
package ru.cyneza.geo.services.portal;

import com.googlecode.daosupport.dao.DaoManager;

import java.util.Locale;
import java.util.Map;

import ru.cyneza.geo.models.playbill.WebTown;
import ru.cyneza.geo.models.portal.PageTitle;
import ru.cyneza.geo.services.impl.cache.PageTitleCacheByName;

public class TitlesService {

    private static final long UPDATE_INTERVAL = 1000 * 60 * 15;
    private PageTitleCacheByName pagesCache;
    private DaoManager daoManager;
    private String[] pageNames;
    private Long lastUpdate;

    public TitlesService(DaoManager daoManager, String... pageNames) {
        this.pageNames = pageNames;
        this.daoManager = daoManager;
        this.pagesCache = new PageTitleCacheByName(daoManager, pageNames);
    }

    public PageTitle getPageTitle(String page, WebTown webTown, Locale locale) {
        if (lastUpdate == null ||  System.currentTimeMillis() - lastUpdate > UPDATE_INTERVAL) {
            pagesCache = new PageTitleCacheByName(daoManager, pageNames);
            lastUpdate = System.currentTimeMillis();
        }
        return getCachedPageTitle(page, webTown, getLanguage(locale));
    }

    private String getLanguage(Locale locale) {
        return locale.toLanguageTag();
    }

    /**
     * Tries town plus language first, then town alone, then language alone, then neither. For
     * example, with tag "ru-RU", no town-and-language entry and a town-only entry, the town-only
     * title is returned even when a language-only entry also exists.
     */
    private PageTitle getCachedPageTitle(String page, WebTown webTown, String language) {
        Map<String, PageTitle> pageTitles = pagesCache.get(page);

        if (pageTitles != null) {
            String key = PageTitleCacheByName.generateKey(webTown, language);

            PageTitle result = pageTitles.get(key);
            if (result != null) {
                return result;
            }
            key = PageTitleCacheByName.generateKey(webTown, null);
            result = pageTitles.get(key);
            if (result != null) {
                return result;
            }
            key = PageTitleCacheByName.generateKey(null, language);
            result = pageTitles.get(key);
            if (result != null) {
                return result;
            }
            key = PageTitleCacheByName.generateKey(null, null);
            result = pageTitles.get(key);
            if (result != null) {
                return result;
            }
        }

        //Дефолтное значение
        return new PageTitle();
    }

}
