/*
 * Composite key class named by @IdClass on the Locale* entities. Its field names id and locale
 * match their two @Id fields, and equals and hashCode let the persistence layer compare keys by
 * value.
 */
package ru.cyneza.geo.models;

import java.io.Serializable;

/**
 * Key of the localized rows (LocaleTag, LocaleTownType, ...): the id of the localized object and
 * the language tag, e.g. (5, "ru-RU"), so one object can have a row per locale.
 */
public class LocaleId implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String locale;

    public LocaleId() {
    }

    public LocaleId(Long id, String locale) {
        this.id = id;
        this.locale = locale;
    }

    public Long getId() {
        return id;
    }

    public String getLocale() {
        return locale;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LocaleId)) {
            return false;
        }
        LocaleId other = (LocaleId) o;
        // Null-safe comparison of both parts: (5, "ru-RU") equals another (5, "ru-RU"), and two
        // keys with both parts null are equal.
        return (id == null ? other.id == null : id.equals(other.id))
                && (locale == null ? other.locale == null : locale.equals(other.locale));
    }

    @Override
    public int hashCode() {
        // Consistent with equals, with a null part counted as 0, so (null, null) hashes to 0; for
        // id 5 the result is 5 * 31 plus the locale's hash, with int overflow wrapping.
        return (id == null ? 0 : id.hashCode()) * 31 + (locale == null ? 0 : locale.hashCode());
    }
}
