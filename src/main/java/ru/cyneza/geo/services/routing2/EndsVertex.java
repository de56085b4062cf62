/*
 * Stands for the start or finish of a route search as a whole station place; its coordinates are
 * NaN, so any arithmetic or distance computed from them also comes out NaN.
 */
package ru.cyneza.geo.services.routing2;

import java.io.Serializable;

/**
 * An end of a route search that stands for a whole station place rather than one point, so it has
 * no coordinates of its own: getX and getY return NaN.
 */
public abstract class EndsVertex implements GraphVertex, Serializable {

    private static final long serialVersionUID = 1L;

    public enum Type {
        START, FINISH
    }

    private final Type type;

    public EndsVertex(Type type) {
        this.type = type;
    }

    public double getX() {
        return Double.NaN;
    }

    public double getY() {
        return Double.NaN;
    }
}
