/*
 * Returns the value for the lower-cased JVM default locale string, e.g. "en_gb". Otherwise it
 * returns whichever entry the map iterates first, and it throws when the map is empty.
 */
package ru.cyneza.local.impl;

import java.util.Locale;
import java.util.Map;

public class DefaultLocale {

	public static String get(Map<String, String> supportedLocales) {
		if (supportedLocales.containsKey(Locale.getDefault().toString().toLowerCase())) {
			return supportedLocales.get(Locale.getDefault().toString().toLowerCase());
		} else if (supportedLocales.entrySet().isEmpty()){
			throw new RuntimeException("Not found locales in configuration");
		} else {
			return supportedLocales.entrySet().iterator().next().getValue();
		}
	}
}
