/*
 * Abstract geo object with no fields of its own, so only concrete route subclasses can be created
 * and stored.
 */
package ru.cyneza.geo.models.geoobject.route;

import javax.persistence.Entity;

import ru.cyneza.geo.models.geoobject.GeoObject;

/**
 * Base of the named transport routes on the map; each kind of route is a subclass whose entity
 * name is its simple class name.
 */
@Entity
public abstract class Route extends GeoObject {

    private static final long serialVersionUID = 1L;
}
