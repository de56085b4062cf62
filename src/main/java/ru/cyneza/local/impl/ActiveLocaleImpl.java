/*
 * Holds the locale chosen by a LanguageIdentifier at construction and the Po catalogue fetched
 * from the LanguageCache for it; both stay fixed for the object's lifetime.
 */
package ru.cyneza.local.impl;

import java.util.Locale;

import ru.cyneza.local.ActiveLocale;
import ru.cyneza.local.LanguageCache;
import ru.cyneza.local.LanguageIdentifier;

import scaposer.Po;

public class ActiveLocaleImpl implements ActiveLocale {
	
	private Locale locale = Locale.getDefault();
	private Po localTranslation;
	
	public ActiveLocaleImpl(LanguageCache languageCache, LanguageIdentifier languageIdentifier){
	    this.locale = languageIdentifier.getLocale();
		// The catalogue is looked up under the underscore form, e.g. "en_GB", which
		// LanguageCacheImpl stores alongside the hyphenated tag.
		localTranslation = languageCache.getPo(locale.toString());
	}

	@Override
	public Locale get(){
		return locale;
	}
	
	@Override
	public String getLocaleName(){
		// Returns the hyphenated form, e.g. "en-GB".
		return locale.toLanguageTag();
	}
	
	@Override
	public Po getLocaleTranslation(){
		return localTranslation;
	}
}
