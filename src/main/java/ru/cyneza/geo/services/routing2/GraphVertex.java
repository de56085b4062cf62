/*
 * Keys of the graph's maps; findShortestPath works on edges only and never reads getX or getY.
 */
package ru.cyneza.geo.services.routing2;

/**
 * A vertex of the transport graph. Vertices are told apart by identity, so two vertices at the same
 * place are still two vertices.
 */
public interface GraphVertex {

    public double getX();

    public double getY();
}
