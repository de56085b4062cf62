/*
 * Kinds of property: flat, house, room, land plot or commercial.
 */
package ru.cyneza.geo.models.estate;

public enum EstateType {
    FLAT, HOUSE, ROOM, LAND, COMMERCIAL;
}
