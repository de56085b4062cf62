/*
 * Abstract base that stores a leg's travel time in seconds; it can only be built through a
 * subclass.
 */
package ru.cyneza.geo.services.routing2;

/**
 * One leg of a route answer with its travel time.
 */
public abstract class RoutingAnswerAbstractPath {

    private final int timeInSec;

    public RoutingAnswerAbstractPath(int timeInSec) {
        this.timeInSec = timeInSec;
    }

    public int getTimeInSec() {
        return timeInSec;
    }
}
