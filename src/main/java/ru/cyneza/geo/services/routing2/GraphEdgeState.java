/*
 * Mutable edge description filled in by setters. TransportSystemGraph keeps one instance in both
 * its out and in maps, so a setter call made later changes what the search sees.
 */
package ru.cyneza.geo.services.routing2;

/**
 * What an edge is: its kind, its weight (travel time in seconds) and, for a TRANSPORT edge, the
 * route path it runs along.
 */
public class GraphEdgeState {

    public enum Type {
        TRANSPORT, TRANSFER, WALK
    }

    private Type type;
    /**
     * Held as a short, so one edge weighs at most 32767.
     */
    private short weight;
    private Long transportPathId;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public short getWeight() {
        return weight;
    }

    public void setWeight(short weight) {
        this.weight = weight;
    }

    public Long getTransportPathId() {
        return transportPathId;
    }

    public void setTransportPathId(Long transportPathId) {
        this.transportPathId = transportPathId;
    }
}
