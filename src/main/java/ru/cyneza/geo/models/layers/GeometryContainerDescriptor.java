/*
 * Serializable bean holding just a name. toString returns that name, which may be null, so it
 * displays as the name.
 */
package ru.cyneza.geo.models.layers;

import java.io.Serializable;

/**
 * Describes a geometry container of a map layer; containers are found by this name.
 */
public class GeometryContainerDescriptor implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
