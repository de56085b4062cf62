/*
 * Maps a locale string to its Po translation catalogue.
 */
package ru.cyneza.local;

import scaposer.Po;

public interface LanguageCache {

	public Po getPo(String local);

}
