/*
 * Localized town types by id, with the locale given as a String.
 */
package ru.cyneza.geo.dao;

import ru.cyneza.geo.models.LocaleTownType;

public interface LocaleTownTypeDAO extends Dao<LocaleTownType> {

    LocaleTownType getByIdAndLocale(Long id, String locale);
}
