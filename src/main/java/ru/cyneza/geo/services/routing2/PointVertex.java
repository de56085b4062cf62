/*
 * Holds a fixed coordinate pair. Equality is by identity, so two PointVertex objects built with
 * the same x and y are separate vertices.
 */
package ru.cyneza.geo.services.routing2;

/**
 * A free point (a route search end given by coordinates), linked to the graph by walk edges.
 */
public class PointVertex implements GraphVertex {

    private final double x;
    private final double y;

    public PointVertex(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
