/*
 * LanguageCache that ignores the requested locale and returns the same Po, built from an empty
 * Scala map.
 */
package ru.cyneza.local.impl;

import ru.cyneza.local.LanguageCache;

import scala.collection.immutable.HashMap;

import scaposer.Po;

public class EmptyLanguageCacheImpl implements LanguageCache {

    private Po emptyLocale = new Po(new HashMap());

    @Override
    public Po getPo(String locale) {
        return emptyLocale;
    }
}
