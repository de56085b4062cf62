/*
 * Marker interface for metadata parsers; it declares no methods.
 */
package ru.cyneza.geo.orm;

public interface MetaDataParser {
}
