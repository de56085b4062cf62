/*
 * Fixed table of four language tags and their display names, looked up in both directions. Nothing
 * is added after construction.
 */
package ru.cyneza.local.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.cyneza.local.LanguageNameCache;

public class LanguageNameCacheImpl implements LanguageNameCache {

    private Map<String, String> languages = new HashMap<String, String>();

    public LanguageNameCacheImpl() {
        languages.put("ru-RU", "\u0420\u0443\u0441\u0441\u043a\u0438\u0439");
        languages.put("sr-ME", "\u0421rnogorski");
        languages.put("en-GB", "English");
        languages.put("sr-RS", "Srpski");
    }

    @Override
    public String getLanguageName(String languageTag) {
        return languages.get(languageTag);
    }

    @Override
    public List<String> getLanguagesName() {
        // The values come from a HashMap, so the order of the names is not defined.
        return new ArrayList<String>(languages.values());
    }

    @Override
    public String getLanguageByLanguageName(String languageName) {
        // Linear scan by exact, case-sensitive match; an unknown name returns null.
        for (Map.Entry<String, String> l : languages.entrySet()) {
            if (l.getValue().equals(languageName)) {
                return l.getKey();
            }
        }
        return null;
    }
}
