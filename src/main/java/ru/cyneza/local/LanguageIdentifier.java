/*
 * Decides which Locale is active for the current caller.
 */
package ru.cyneza.local;

import java.util.Locale;

public interface LanguageIdentifier {

	public Locale getLocale();

}
