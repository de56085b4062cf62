/*
 * Converts between language tags and their display names, and lists every name.
 */
package ru.cyneza.local;

import java.util.List;

public interface LanguageNameCache {

    String getLanguageName(String languageTag);

    List<String> getLanguagesName();

    String getLanguageByLanguageName(String languageName);
}
