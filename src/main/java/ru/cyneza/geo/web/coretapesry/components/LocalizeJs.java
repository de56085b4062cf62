/*
 * Builds the URL of a locale-specific JavaScript file from two optional configuration values and
 * the active locale name. isJsLocalized reports whether all three are present, so the template can
 * leave the script out otherwise.
 */
package ru.cyneza.geo.web.coretapesry.components;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.AssetSource;

import ru.cyneza.geo.web.coretapesry.NullableConfigurationValue;
import ru.cyneza.geo.web.coretapesry.pages.LocalizedPageImpl;

/**
 * Страница, локализация которой возможна
 */
public class LocalizeJs extends LocalizedPageImpl {
    
    @NullableConfigurationValue("locale.fileName")
    private String localeFileName;
    
    @NullableConfigurationValue("locale.JsFolder")
    private String localeJsFolder;
    
    @Inject
    private AssetSource assetSource;
    
    /**
     * getLocaleFileName relies on this being true; otherwise the missing parts are concatenated as
     * "null".
     */
    public boolean isJsLocalized() {
        return localeFileName != null && getActiveLocaleName() != null && localeJsFolder != null;
    }

    public String getLocaleFileName() {
        String fileName = localeFileName + getActiveLocaleName();
        // Joins the string form of the context-root asset, the folder and the file prefix plus the
        // locale name; for example, folder "js/", prefix "locale_" and locale "en" end in
        // "js/locale_en".
        return assetSource.getContextAsset("/", getActiveLocale().get()) + localeJsFolder + fileName;
    }
}
