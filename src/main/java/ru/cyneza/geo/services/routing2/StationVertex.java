/*
 * Carries the station-on-path id beside the station's point. Because equality is by identity, two
 * paths through one station give two separate vertices, even at the same coordinates.
 */
package ru.cyneza.geo.services.routing2;

/**
 * The vertex of one station on one route path, placed at the station's point on that path.
 */
public class StationVertex implements GraphVertex {

    private final Long stationOnPathId;
    private final double x;
    private final double y;

    public StationVertex(Long stationOnPathId, double x, double y) {
        this.stationOnPathId = stationOnPathId;
        this.x = x;
        this.y = y;
    }

    public Long getStationOnPathId() {
        return stationOnPathId;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
