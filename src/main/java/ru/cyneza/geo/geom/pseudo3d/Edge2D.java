/*
 * Turns one side of a JTS polygon ring into a raised Edge3D. An Edge2D stores only the polygon and
 * two indexes, and reads the end points from the polygon on each createEdge3D call. The caller
 * supplies the direction, the depth line, the world offset and the height.
 */
package ru.cyneza.geo.geom.pseudo3d;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Polygon;

/**
 * One side of a polygon ring for pseudo-3D drawing: the segment from point index to point
 * index + 1 of ring ringIndex (0 is the exterior ring, then the holes).
 */
public class Edge2D {

    protected final Polygon polygon;

    protected final int index;

    protected final int ringIndex;

    public Edge2D(Polygon polygon, int index, int ringIndex) {
        this.polygon = polygon;
        this.index = index;
        this.ringIndex = ringIndex;
    }

    /** What the caller attached to the edge, e.g. the data of the row it was read from. */
    private Object userData;

    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    /** The polygon the edge belongs to; every edge of one polygon gives the same instance. */
    public Geometry getJTSGeometry() {
        return polygon;
    }

    /**
     * The edge raised to the given height along the direction (loftX, loftY): its end points moved
     * by the world offset, and their copies moved further by the direction times the height. The
     * line lineA * x + lineB * y + lineC = 0, whose normal is the direction, measures how far
     * along the direction a point lies (its depth).
     */
    public Edge3D createEdge3D(float loftX, float loftY, double lineA, double lineB, double lineC,
                               double worldOffsetX, double worldOffsetY, double height) {
        // For ring 0 the whole polygon's coordinate array is read; JTS lists the exterior ring
        // first, so an index within that ring picks its points. A hole is interior ring ringIndex
        // - 1, because 0 stands for the exterior.
        Coordinate[] ring = ringIndex == 0 ? polygon.getCoordinates()
                : polygon.getInteriorRingN(ringIndex - 1).getCoordinates();
        Coordinate first = ring[index];
        Coordinate second = ring[index + 1];
        // The shift is the direction scaled by the height: direction (0, 1) with height 10 gives
        // (0, 10). The line coefficients pass through unchanged.
        return new Edge3D(this, first.x + worldOffsetX, first.y + worldOffsetY, second.x + worldOffsetX,
                second.y + worldOffsetY, loftX * height, loftY * height, lineA, lineB, lineC);
    }
}
