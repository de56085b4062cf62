/*
 * Supplies the RoutingServiceState that a search runs against.
 */
package ru.cyneza.geo.services.routing2;

/**
 * Gives the routing state to search in, or null when there is none.
 */
public interface RoutingStateFactory {

    public RoutingServiceState getState();
}
