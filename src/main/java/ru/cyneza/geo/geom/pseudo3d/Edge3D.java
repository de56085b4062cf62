/*
 * Immutable raised edge holding two base points already moved by the world offset, one shift
 * shared by both, and the coefficients of the depth line. The translated points are computed on
 * every call as base plus shift. depth and across measure any point in a frame turned to the
 * extrusion direction, which TopologicalSort uses to order edges.
 */
package ru.cyneza.geo.geom.pseudo3d;

/**
 * An edge of a polygon raised to a height: the segment (x1, y1)-(x2, y2) and its copy moved by
 * the extrusion (the "translated" points); the wall between them is what is drawn. Two edges are
 * equal only when they are the same object.
 */
public class Edge3D {

    private final Edge2D edge2D;
    private final double x1;
    private final double y1;
    private final double x2;
    private final double y2;
    private final double shiftX;
    private final double shiftY;
    private final double lineA;
    private final double lineB;
    private final double lineC;

    Edge3D(Edge2D edge2D, double x1, double y1, double x2, double y2, double shiftX, double shiftY,
           double lineA, double lineB, double lineC) {
        this.edge2D = edge2D;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.shiftX = shiftX;
        this.shiftY = shiftY;
        this.lineA = lineA;
        this.lineB = lineB;
        this.lineC = lineC;
    }

    public Edge2D getEdge2D() {
        return edge2D;
    }

    public double getX1() {
        return x1;
    }

    public double getY1() {
        return y1;
    }

    public double getX2() {
        return x2;
    }

    public double getY2() {
        return y2;
    }

    public double getX1Translated() {
        return x1 + shiftX;
    }

    public double getY1Translated() {
        return y1 + shiftY;
    }

    public double getX2Translated() {
        return x2 + shiftX;
    }

    public double getY2Translated() {
        return y2 + shiftY;
    }

    /** How far along the extrusion direction the point lies, measured from the reference line. */
    public double depth(double x, double y) {
        return lineA * x + lineB * y + lineC;
    }

    /** The coordinate of the point across the extrusion direction. */
    public double across(double x, double y) {
        // When (lineA, lineB) has length 1, (-lineB, lineA) runs along the reference line, so
        // depth and across form a rotated frame. With lineA 0, lineB 1 and lineC 0, depth is y and
        // across is -x.
        return -lineB * x + lineA * y;
    }
}
