/*
 * Base for pages with a per-request language. It translates text through the active locale's
 * translation table. It builds a URL prefix for that locale from the language URL cache and puts
 * the prefix in front of absolute URLs. Subclasses inherit both, and setActiveLocale lets the
 * locale be replaced outside injection.
 */
package ru.cyneza.geo.web.coretapesry.pages;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.ioc.annotations.Inject;

import ru.cyneza.local.ActiveLocale;
import ru.cyneza.local.LanguageUrlCache;
import ru.cyneza.pages.LocalizedPage;
import ru.cyneza.utils.IO;

/**
 * Базовый класс страницы для локализированной страницы
 */
public abstract class LocalizedPageImpl implements LocalizedPage {

    @Inject
    private ActiveLocale activeLocale;
    @Inject
    private LanguageUrlCache languageUrlCache;

    protected void setActiveLocale(ActiveLocale activeLocale) {
        this.activeLocale = activeLocale;
    }

    @Override
    public String t(String singular) {
        // Null or empty input returns an empty string without consulting the active locale.
        if (StringUtils.isEmpty(singular)) {
            return "";
        } else {
            return activeLocale.getLocaleTranslation().t(singular);
        }
    }

    /**
     * Активный язык страницы
     */
    public ActiveLocale getActiveLocale() {
        return activeLocale;
    }

    public String getActiveLocaleName(){
        return activeLocale.getLocaleName();
    }
    //------------------------- Генерация соответствующего языка в Url ----------------------------------------------
    /**
     * Получение строки локали для URL
     */
    public String getLocaleInUrl() {
        // Without an active locale there is no prefix, and generateUrlLocale then returns its
        // argument unchanged.
        if (getActiveLocale().get() != null) {
            return languageUrlCache
                    .getLocaleUrlByLocaleNoServerLocale(getActiveLocale().get());
        }
        return null;
    }

    /**
     * Получение абсолютного адреса с проставлением локали (если настроено)
     *
     * @param absoluteUrl - абсолютный Url
     */
    public String generateUrlLocale(String absoluteUrl) {
        String localeInUrl = getLocaleInUrl();
        String result = absoluteUrl;
        if (localeInUrl != null) {
            // Joins the prefix and the URL with '/'; if the joined text does not start with a
            // slash, one is added, so a prefixed result is always root-relative unless it is
            // empty.
            result = IO.combineAll('/', localeInUrl, absoluteUrl);
            if (result.length() > 0 && !"/".equals(result.substring(0, 1))) {
                result = '/' + result;
            }
        }
        return result;
    }
}
