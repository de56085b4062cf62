/*
 * Answers fixed column names for every layer table; none of them can be set through the settings.
 */
package ru.cyneza.geo.assembler.utils;

/**
 * The columns of a layer table that the assembly reads besides the geometry: the geometry id, the
 * id of the geo object it draws and its label.
 */
public class AssemblyDescriptor {

    public String getIdColumn() {
        return "id";
    }

    public String getGeoObjectIdColumn() {
        return "geoobjectid";
    }

    public String getLabelColumn() {
        return "labelstring";
    }
}
