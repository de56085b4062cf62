/*
 * Translates between locales, the locale segments used in URLs and language tags. It also lists
 * the supported locales, either as a list or as a JSON string.
 */
package ru.cyneza.local;

import java.util.List;
import java.util.Locale;

public interface LanguageUrlCache {
    
    String getLocaleUrlByLocale(Locale locale);
    
    String getLocaleUrlByLocaleNoServerLocale(Locale locale);
    
    Locale getLocaleByUrlLocale(String locale);
    
    Locale getLocaleByLanguageTag(String languageTag);
    
    String getJSONLanguageList();
    
    List<Locale> getLocles();

}
