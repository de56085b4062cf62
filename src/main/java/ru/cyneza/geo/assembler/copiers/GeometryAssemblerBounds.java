/*
 * Holds the region geometry that an assembly is limited to and tells whether that geometry can
 * bound anything.
 */
package ru.cyneza.geo.assembler.copiers;

import com.vividsolutions.jts.geom.Geometry;

/**
 * The region an assembly covers: a polygon or a collection of polygons in map coordinates.
 */
public class GeometryAssemblerBounds {

    private final Geometry geometry;

    public GeometryAssemblerBounds(Geometry geometry) {
        this.geometry = geometry;
    }

    /**
     * Valid when the region is a non-empty, valid geometry with an area.
     */
    public boolean isValid() {
        // The null check comes first, so isEmpty is never called on null; a valid point or line
        // fails the check because its area is 0.
        return geometry != null && !geometry.isEmpty() && geometry.isValid() && geometry.getArea() > 0;
    }

    public Geometry getGeometry() {
        return geometry;
    }
}
