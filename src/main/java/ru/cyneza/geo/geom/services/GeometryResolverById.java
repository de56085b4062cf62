/*
 * Single-method lookup whose result is typed Geometry<?>, so it does not reveal the geometry's
 * kind.
 */
package ru.cyneza.geo.geom.services;

import ru.cyneza.geo.geom.Geometry;

/**
 * Finds a map geometry by its geometry id.
 */
public interface GeometryResolverById {

    Geometry<?> resolve(Long id);
}
