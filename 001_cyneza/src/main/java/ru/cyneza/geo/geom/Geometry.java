package ru.cyneza.geo.geom;

import ru.cyneza.geo.geom.feature.Feature;

/**
 * A map geometry over a JTS geometry of type T, carrying its feature (the attributes of the object
 * it draws).
 */
public interface Geometry<T extends com.vividsolutions.jts.geom.Geometry> {

    Feature getFeature();
}
