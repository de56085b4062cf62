/*
 * Exposes the active Locale, its Po translation catalogue and its language name.
 */
package ru.cyneza.local;

import java.util.Locale;

import scaposer.Po;

public interface ActiveLocale {

	Locale get();
	Po getLocaleTranslation();
	String getLocaleName();
}
