/*
 * Loads one Po catalogue per distinct language tag from classpath resources at construction, then
 * serves them from a map. Both constructors reduce the configured values to distinct tags before
 * calling initCache. A missing catalogue file is logged and replaced by a shared empty Po, and
 * getPo never returns null.
 */
package ru.cyneza.local.impl;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.cyneza.local.LanguageCache;

import scala.collection.immutable.HashMap;

import scaposer.Parser;
import scaposer.Po;

public class LanguageCacheImpl implements LanguageCache {

	private static final Logger LOGGER = LoggerFactory.getLogger(LanguageCacheImpl.class);
	private Po emptyLocale = new Po(new HashMap());
	private List<String> supportedLocales;
	private Map<String, Po> locales = new java.util.HashMap<String, Po>();
	private String languagePath; // Путь к локализации
	private String fileName; // Файл в котором храним переводы
	private String fileExtension;

	/**
	 * 
	 * @param locales
	 *            Список поддерживаемых языков варианты написания языков
	 * @param fileName
	 *            Файл в котором храним переводы
	 */
	public LanguageCacheImpl(Object locales, String langPath, String fileName, String fileExtension) {
		// The parser maps each spelling variant to its tag, so tags repeat; the HashSet removes
		// the duplicates before loading.
		Collection<String> configurationLocales = LocalesConfigurationParser.parse(locales).values();
		Set<String> setLocales = new HashSet<String>(configurationLocales);
		supportedLocales = new ArrayList<String>(setLocales);
		this.languagePath = langPath;
		this.fileName = fileName;
		this.fileExtension = fileExtension;
		initCache(languagePath);
	}

	public LanguageCacheImpl(Map<String, String> urlLocales, String langPath, String fileName, String fileExtension) {
		Set<String> setLocales = new HashSet<String>(urlLocales.values());
		supportedLocales = new ArrayList<String>(setLocales);
		this.languagePath = langPath;
		this.fileName = fileName;
		this.fileExtension = fileExtension;
		initCache(languagePath);
	}

	private void initCache(String path) {
		for (String local : supportedLocales) {
			// Plain concatenation with no separators added: "/lang/" + "messages_" + "en-GB" +
			// ".po" gives "/lang/messages_en-GB.po".
			Po po = readLocale(path + fileName + local + fileExtension);
			// Each catalogue is stored under two keys, e.g. "en_GB" and "en-GB", so getPo finds it
			// in either form.
			locales.put(Locale.forLanguageTag(local).toString(), po);
			locales.put(Locale.forLanguageTag(local).toLanguageTag(), po);
		}
	}

	private Po readLocale(String patch) {
		try {
			// Only IOException from reading the file falls back to the empty catalogue.
			return Parser.parsePo(readResourceFile(patch)).get();
		} catch (IOException e) {
			LOGGER.warn("Unable to read locale: " + e.getMessage());
			return emptyLocale;
		}
	}

	private String readResourceFile(String patch) throws IOException {
		// Read as UTF-8 from the classpath, also from inside a jar; a missing file is an IOException.
		URL resource = getClass().getResource(patch);
		if (resource == null) {
			throw new IOException("No catalogue " + patch);
		}
		return IOUtils.toString(resource, "UTF-8");
	}

	@Override
	public Po getPo(String locale) {
		Po result = locales.get(locale);
		if (result == null) {
			// An unknown or null key gets the empty catalogue rather than null.
			result = emptyLocale;
		}
		return result;
	}
}
