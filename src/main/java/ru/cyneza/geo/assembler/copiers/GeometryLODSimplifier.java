/*
 * Thins a list of geometries in one pass that keeps the input order, filtering by area and then
 * simplifying.
 */
package ru.cyneza.geo.assembler.copiers;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.simplify.TopologyPreservingSimplifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes a coarser level of detail of a polygon layer: polygons smaller than the minimal area are
 * dropped and the rest are simplified with the tolerance (0 keeps their outline). Other geometries
 * are dropped, so the result is never longer than the input.
 */
public class GeometryLODSimplifier {

    private final int minArea;
    private final int tolerance;

    public GeometryLODSimplifier(int minArea, int tolerance) {
        this.minArea = minArea;
        this.tolerance = tolerance;
    }

    public List<Geometry> lod(List<Geometry> geometries) {
        List<Geometry> result = new ArrayList<Geometry>();
        for (Geometry geometry : geometries) {
            // The area is in squared coordinate units. A MultiPolygon is not a Polygon, so it is
            // dropped as well.
            if (!(geometry instanceof Polygon) || geometry.getArea() < minArea) {
                continue;
            }
            // The simplified result is checked again, so only non-empty Polygons reach the output;
            // with a tolerance of 0 the original object is added as is.
            Geometry simple = tolerance > 0 ? TopologyPreservingSimplifier.simplify(geometry, tolerance) : geometry;
            if (simple instanceof Polygon && !simple.isEmpty()) {
                result.add(simple);
            }
        }
        return result;
    }
}
