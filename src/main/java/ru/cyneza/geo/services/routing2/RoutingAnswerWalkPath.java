/*
 * Models one walking leg of a routing answer between two coordinates, optionally tied to a station
 * place at either end. The two constructors differ only in whether station places are supplied.
 */
package ru.cyneza.geo.services.routing2;

import com.vividsolutions.jts.geom.Coordinate;

import ru.cyneza.geo.services.routing2.legacy.StationPlaceDto;

public class RoutingAnswerWalkPath extends RoutingAnswerAbstractPath {

    private Coordinate fromCoordinate;
    private Coordinate toCoordinate;
    private StationPlaceDto from;
    private StationPlaceDto to;

    public RoutingAnswerWalkPath(int timeInSec, Coordinate fromCoordinate, StationPlaceDto from, Coordinate toCoordinate, StationPlaceDto to) {
        super(timeInSec);
        // Both coordinates are required. At least one station place must be given, so a walk from
        // a station, to a station, or between two stations is accepted.
        if (fromCoordinate == null || toCoordinate == null || (from == null && to == null)) {
            throw new IllegalArgumentException();
        }
        this.fromCoordinate = fromCoordinate;
        this.toCoordinate = toCoordinate;
        this.from = from;
        this.to = to;
    }

    /**
     * Walk between two bare coordinates; from and to stay null.
     */
    public RoutingAnswerWalkPath(int timeInSec, Coordinate fromCoordinate, Coordinate toCoordinate) {
        super(timeInSec);
        if (fromCoordinate == null || toCoordinate == null) {
            throw new IllegalArgumentException();
        }
        this.fromCoordinate = fromCoordinate;
        this.toCoordinate = toCoordinate;
    }

    public Coordinate getFromCoordinate() {
        return fromCoordinate;
    }

    public Coordinate getToCoordinate() {
        return toCoordinate;
    }

    public StationPlaceDto getFrom() {
        return from;
    }

    public StationPlaceDto getTo() {
        return to;
    }

}
