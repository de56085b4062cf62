package ru.cyneza.geo.services;

/**
 * Short links: a long URL kept under a short key.
 */
public interface UrlCutter {

    /** Keeps the URL under the key (transliterated) and returns the short link. */
    String saveUrl(String url, String key);

    /** Keeps the URL under a generated key and returns the short link. */
    String saveUrl(String url);

    /** The URL kept under the key, or null. */
    String getUrl(String key);
}
