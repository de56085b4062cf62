/*
 * Loads the object GeometryService starts from; a null result yields an empty id set.
 */
package ru.cyneza.geo.geom.services;

import ru.cyneza.geo.models.geoobject.GeoObject;

/**
 * Loads a geo object by its id, for GeometryService.
 */
public interface GeoobjectResolver {

    GeoObject resolve(Long geoobjectId);
}
