/*
 * Implementation of the metadata parser marker interface that has no members.
 */
package ru.cyneza.geo.orm;

public class MetaDataXMLParser implements MetaDataParser {
}
