/*
 * Primitive subclass with no fields of its own, stored in its own table.
 */
package ru.cyneza.geo.models.infrastructure.primitive;

import javax.persistence.Entity;

/**
 * A primitive that draws a point marker.
 */
@Entity
public class MarkerPrimitive extends Primitive {

    private static final long serialVersionUID = 1L;
}
