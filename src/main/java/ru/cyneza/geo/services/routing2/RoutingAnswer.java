/*
 * Immutable holder of a search result. The list is stored as passed, not copied, so later changes
 * the caller makes to it show through getPaths.
 */
package ru.cyneza.geo.services.routing2;

import java.util.List;

/**
 * A found route: the total time and the legs in travel order. No legs means no route was found.
 */
public class RoutingAnswer {

    private final int timeInSec;
    private final List<RoutingAnswerAbstractPath> paths;

    public RoutingAnswer(int timeInSec, List<RoutingAnswerAbstractPath> paths) {
        this.timeInSec = timeInSec;
        this.paths = paths;
    }

    public int getTimeInSec() {
        return timeInSec;
    }

    public List<RoutingAnswerAbstractPath> getPaths() {
        return paths;
    }
}
