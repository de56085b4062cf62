/*
 * Reports the JVM default Locale whatever the request.
 */
package ru.cyneza.local.impl;

import java.util.Locale;

import ru.cyneza.local.LanguageIdentifier;

public class LanguageIdentifierImpl implements LanguageIdentifier {

	@Override
	public Locale getLocale() {
		return Locale.getDefault();
	}

}
