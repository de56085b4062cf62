/*
 * Gives a locale selector a configuration flag and the URL of the locale script, which carries the
 * locale as a query parameter when one is bound.
 */
package ru.cyneza.geo.web.coretapesry.components;

import org.apache.tapestry5.annotations.Parameter;

import ru.cyneza.geo.web.coretapesry.NullableConfigurationValue;

public class LocaleSelectorDependency {

    private static String JS_LOCLE_URL = "/xwidgets/jslocale.js%s";

  @NullableConfigurationValue("locale.activeSelector")
	private Boolean activeLocaleSelector;

	@Parameter
	private String locale;

	public boolean isActiveLocaleSelector() {
		// The configuration value may be absent, and a null counts as false.
		return activeLocaleSelector != null && activeLocaleSelector;
	}

    public String getJsLocaleUrl() {
        String localeParameter = "";
        if (locale != null) {
            localeParameter = "?locale=" + locale;
        }
        // Locale "en" gives "/xwidgets/jslocale.js?locale=en", and a null locale gives
        // "/xwidgets/jslocale.js".
        return String.format(JS_LOCLE_URL, localeParameter);
    }
}
