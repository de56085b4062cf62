/*
 * Immutable view of one directed edge. TransportSystemGraph builds a fresh one on each call,
 * pairing the two end vertices with the same state object it keeps in its own maps.
 */
package ru.cyneza.geo.services.routing2;

/**
 * A directed edge as handed out by TransportSystemGraph.getOutVertex and getInVertex.
 */
public class GraphEdge {

    private final GraphVertex vertexFrom;
    private final GraphVertex vertexTo;
    private final GraphEdgeState state;

    public GraphEdge(GraphVertex vertexFrom, GraphVertex vertexTo, GraphEdgeState state) {
        this.vertexFrom = vertexFrom;
        this.vertexTo = vertexTo;
        this.state = state;
    }

    public GraphVertex getVertexFrom() {
        return vertexFrom;
    }

    public GraphVertex getVertexTo() {
        return vertexTo;
    }

    public GraphEdgeState getState() {
        return state;
    }
}
