/*
 * Primitive subclass, stored in its own table, that adds a floor count.
 */
package ru.cyneza.geo.models.infrastructure.primitive;

import javax.persistence.Entity;

/**
 * A primitive that draws a building, with its number of floors.
 */
@Entity
public class BuildingPrimitive extends Primitive {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so null marks an unknown count.
     */
    private Integer floor;

    public Integer getFloor() {
        return floor;
    }

    public void setFloor(Integer floor) {
        this.floor = floor;
    }
}
