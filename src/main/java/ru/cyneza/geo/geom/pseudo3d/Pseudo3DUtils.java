/*
 * Breaks a polygon or multipolygon into Edge2D objects, each naming its polygon, ring and point
 * index, for pseudo-3D use. generateEdges picks the polygons and collects the per-polygon edges in
 * order into an array.
 */
package ru.cyneza.geo.geom.pseudo3d;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Polygon;

import java.util.ArrayList;
import java.util.List;

public class Pseudo3DUtils {

    /**
     * Any other geometry type throws Exception. A null geometry fails the instanceof tests and
     * throws NullPointerException at getClass.
     */
    public static Edge2D[] generateEdges(Geometry geometry) throws Exception {
        List<Edge2D> edges = new ArrayList<Edge2D>();

        if (geometry instanceof MultiPolygon) {
            MultiPolygon mPoly = (MultiPolygon) geometry;
            for (int i = 0; i < mPoly.getNumGeometries(); i++) {
                // Members are walked in index order, so the edges of polygon 0 come before those
                // of polygon 1.
                Polygon poly = (Polygon) mPoly.getGeometryN(i);
                edges.addAll(generateEdgesForPolygon(poly));
            }
        } else if (geometry instanceof Polygon) {
            edges.addAll(generateEdgesForPolygon((Polygon) geometry));
        } else {
            throw new Exception("Geometry type " + geometry.getClass().getName() + " not supported for pseudo 3D");
        }

        return edges.toArray(new Edge2D[0]);
    }

    /**
     * A closed ring repeats its first point, so a square has 5 coordinates and yields 4 edges,
     * indices 0 to 3. The holes' edges follow the exterior ring's, ring by ring.
     */
    private static List<Edge2D> generateEdgesForPolygon(Polygon poly) {
        List<Edge2D> edges = new ArrayList<Edge2D>();

        // Ring 0 is the exterior ring and ring k is interior ring k-1, hence the inclusive bound.
        // A square with one triangular hole (4 closed points) gives 4 + 3 = 7 edges; the hole's
        // edges use ring 1.
        for (int ring = 0; ring <= poly.getNumInteriorRing(); ring++) {
            int length = (ring == 0 ? poly.getExteriorRing() : poly.getInteriorRingN(ring - 1)).getNumPoints();
            for (int i = 0; i < length - 1; i++) {
                edges.add(new Edge2D(poly, i, ring));
            }
        }

        return edges;
    }

}
