package ru.cyneza.container;

import java.util.Collection;

import ru.cyneza.geo.geom.Geometry;

/**
 * A set of map geometries, e.g. the content of one layer.
 */
public interface GeometryContainer {

    Collection<Geometry<?>> getGeometries();
}
