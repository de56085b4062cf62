/*
 * Declares alias lookups by record id and locale, either for one id or as a batch returning a map
 * keyed by Long ids.
 */
package ru.cyneza.geo.services;

import java.util.Locale;
import java.util.Map;

import ru.cyneza.geo.models.UrlAliases;

public interface AliasesServiceLocale {
    String getAliasByAppIdAndLocale(UrlAliases.AppName appName, Long id, Locale idLocale);

    Map<Long, String> getAliasesByIdsAndLocale(Long[] wallIds, UrlAliases.AppName wallApp, Locale defaultLocale);
}
