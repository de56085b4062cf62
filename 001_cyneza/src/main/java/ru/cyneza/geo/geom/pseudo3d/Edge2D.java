package ru.cyneza.geo.geom.pseudo3d;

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
}
