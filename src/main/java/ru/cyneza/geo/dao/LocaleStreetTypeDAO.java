/*
 * Localized street types by id, with the locale given as a String.
 */
package ru.cyneza.geo.dao;

import ru.cyneza.geo.models.LocaleStreetType;

public interface LocaleStreetTypeDAO extends Dao<LocaleStreetType> {

    LocaleStreetType findByidAndLocale(Long id, String locale);
}
