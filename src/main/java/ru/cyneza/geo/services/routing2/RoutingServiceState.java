/*
 * Ties a TransportSystemGraph, its RoutingConfig and a map from station-on-path id to vertex into
 * one object that a search runs against. All three are stored as given, not copied, and never
 * replaced.
 */
package ru.cyneza.geo.services.routing2;

import java.util.Map;

/**
 * A built transport graph with its settings and the vertex of each station on a route path.
 */
public class RoutingServiceState {

    private final TransportSystemGraph graph;
    private final RoutingConfig config;
    private final Map<Long, GraphVertex> stationOnPathToVertex;

    public RoutingServiceState(TransportSystemGraph graph, RoutingConfig config,
                               Map<Long, GraphVertex> stationOnPathToVertex) {
        this.graph = graph;
        this.config = config;
        this.stationOnPathToVertex = stationOnPathToVertex;
    }

    public TransportSystemGraph getGraph() {
        return graph;
    }

    public RoutingConfig getConfig() {
        return config;
    }

    public Map<Long, GraphVertex> getStationOnPathToVertex() {
        return stationOnPathToVertex;
    }
}
