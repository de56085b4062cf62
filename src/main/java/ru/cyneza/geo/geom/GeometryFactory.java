/*
 * Declares how a JTS geometry becomes its matching map geometry.
 */
package ru.cyneza.geo.geom;

/**
 * Makes the map geometry that draws a JTS geometry.
 */
public interface GeometryFactory {

    Geometry<?> createGeometry(com.vividsolutions.jts.geom.Geometry jtsGeometry);
}
