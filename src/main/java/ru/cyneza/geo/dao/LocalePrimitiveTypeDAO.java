/*
 * Localized primitive types, looked up by infrastructure id and a Locale.
 */
package ru.cyneza.geo.dao;

import java.util.Locale;

import ru.cyneza.geo.models.LocalePrimitiveType;

public interface LocalePrimitiveTypeDAO extends Dao<LocalePrimitiveType> {

    LocalePrimitiveType findByInfrastructureId(Long infrastructureId, Locale locale);
}
