/*
 * Chooses the locale for each request. A "locale" request attribute set by LocaleUrlFilter is
 * resolved through LanguageUrlCache; without the attribute, the configured server language tag is
 * parsed instead.
 */
package ru.cyneza.local.impl;

import java.util.Locale;

import org.apache.tapestry5.services.Request;

import ru.cyneza.local.LanguageIdentifier;
import ru.cyneza.local.LanguageUrlCache;

public class LanguageIdentifierPortalIml implements LanguageIdentifier {

	private Request request;
	private LanguageUrlCache languageUrlCache;
        private String serverLocale;

	public LanguageIdentifierPortalIml(Request request, String serverLocale, LanguageUrlCache languageUrlCache) {
            this.request = request;
            this.languageUrlCache = languageUrlCache;
            this.serverLocale = serverLocale;
	}

	@Override
	public Locale getLocale() {
            Object requestLocale = request.getAttribute("locale");
            if (requestLocale != null) {
                // A segment that the cache does not know resolves to null here, not to the server
                // locale.
                return languageUrlCache.getLocaleByUrlLocale(requestLocale.toString());
            }
            return Locale.forLanguageTag(serverLocale);
	}

}
