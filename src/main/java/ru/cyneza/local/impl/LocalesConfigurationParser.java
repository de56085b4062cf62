/*
 * Inverts a configuration map that goes from a language tag to an array of spelling variants. The
 * result maps the toString() of each variant to its tag. parse merges the per-tag maps built by
 * parseLocale into one map.
 */
package ru.cyneza.local.impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LocalesConfigurationParser {

	public static Map<String, String> parse(Object supportedLocales) {
		Map<String, String> result = new HashMap<String, String>();
		Map<String, Object[]> locales = (Map<String, Object[]>) supportedLocales;
		for (Iterator<Map.Entry<String, Object[]>> iterator = locales.entrySet().iterator(); iterator.hasNext();) {
			result.putAll(parseLocale(iterator.next()));
		}
		return result;
	}

	private static Map<String, String> parseLocale(Map.Entry<String, Object[]> locale) {
		List<Object> variantsLoocales = Arrays.asList(locale.getValue());
		Map<String, String> result = new HashMap<String, String>(variantsLoocales.size());
		
		for (Object vl : variantsLoocales) {
			// A variant listed under two tags keeps whichever tag is put last, both here and in
			// the putAll merge, as decided by the HashMap iteration order.
			result.put(vl.toString(), locale.getKey());
		}
		return result;
	}
}
