/*
 * Built once from a map of URL locale segment to language tag, filling three lookups: segment to
 * Locale, Locale to segment, and raw tag to Locale. The server locale is served without a URL
 * segment. For it, getLocaleUrlByLocaleNoServerLocale returns null and the JSON list gives an
 * empty string.
 */
package ru.cyneza.local.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.tapestry5.json.JSONObject;

import ru.cyneza.local.LanguageUrlCache;

public class LanguageUrlCacheImpl implements LanguageUrlCache {

    private final Map<String, Locale> urlLocales = new HashMap();
    private final Map<Locale, String> localesUrl = new HashMap();
    private final Map<String, Locale> languageTagLocale = new HashMap();
    private final Locale serverLocale;

    /**
     * 
     * @param urlLocales Маппинг url -> языковой тег локали
     */
    public LanguageUrlCacheImpl(Map<String, String> urlLocales, String serverLocale) {
        this.serverLocale = Locale.forLanguageTag(serverLocale);
        for (Map.Entry<String, String> urlLocale : urlLocales.entrySet()) {
            Locale locale = Locale.forLanguageTag(urlLocale.getValue());
            this.urlLocales.put(urlLocale.getKey(), locale);
            // If two segments name the same tag, the one iterated later overwrites this reverse
            // entry, so only one segment per Locale is kept.
            localesUrl.put(locale, urlLocale.getKey());
            // Keyed by the configured string as written, while the Locale keys are normalized by
            // forLanguageTag.
            languageTagLocale.put(urlLocale.getValue(), locale);
        }
    }
    
    @Override
    public String getLocaleUrlByLocale(Locale locale) {
        return localesUrl.get(locale);
    }

    @Override
    public String getLocaleUrlByLocaleNoServerLocale(Locale locale) {
        if (serverLocale.equals(locale)) {
            return null;
        }
        return localesUrl.get(locale);
    }

    @Override
    public Locale getLocaleByUrlLocale(String urlLocale) {
        return urlLocales.get(urlLocale);
    }

    @Override
    public String getJSONLanguageList() {

        JSONObject result = new JSONObject();
        for (Map.Entry<Locale, String> localeUrl : localesUrl.entrySet()) {
        	String localeInUrl = "";
        	if (!localeUrl.getKey().equals(serverLocale)) {
        		localeInUrl = localeUrl.getValue();
        	}
        	
            // Example: with server locale "ru-RU" and the entries "en" -> "en-GB" and "ru" ->
            // "ru-RU", the result is {"en-GB":"en","ru-RU":""}.
            result.put(localeUrl.getKey().toLanguageTag(), localeInUrl);
            
        }
        return result.toString();
    }

    @Override
    public List<Locale> getLocles() {
        // Lists only the configured locales, in HashMap order.
        return new ArrayList<Locale>(localesUrl.keySet());
    }
    
    @Override
    public Locale getLocaleByLanguageTag(String languageTag){
        return languageTagLocale.get(languageTag);
    }
}
