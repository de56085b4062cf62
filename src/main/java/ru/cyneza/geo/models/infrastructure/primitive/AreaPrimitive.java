/*
 * Primitive subclass with no fields of its own, stored in its own table.
 */
package ru.cyneza.geo.models.infrastructure.primitive;

import javax.persistence.Entity;

/**
 * A primitive that draws an area.
 */
@Entity
public class AreaPrimitive extends Primitive {

    private static final long serialVersionUID = 1L;
}
