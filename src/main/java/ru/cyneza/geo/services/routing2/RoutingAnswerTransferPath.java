/*
 * Holds one transfer leg of a routing answer: its time, the coordinates where the transfer starts
 * and ends, and the station place it belongs to, read through getters.
 */
package ru.cyneza.geo.services.routing2;

import com.vividsolutions.jts.geom.Coordinate;

import ru.cyneza.geo.services.routing2.legacy.StationPlaceDto;

public class RoutingAnswerTransferPath extends RoutingAnswerAbstractPath {

    private Coordinate fromCoordinate;
    private Coordinate toCoordinate;

    private StationPlaceDto stationPlace;

    /**
     * Rejects a null coordinate or place, and nothing else assigns these fields, so the getters
     * never return null.
     */
    public RoutingAnswerTransferPath(int timeInSec, Coordinate fromCoordinate, Coordinate toCoordinate, StationPlaceDto place) {
        super(timeInSec);
        if (fromCoordinate == null || toCoordinate == null || place == null) {
            throw new IllegalArgumentException();
        }
        this.fromCoordinate = fromCoordinate;
        this.toCoordinate = toCoordinate;
        this.stationPlace = place;
    }

    public Coordinate getFromCoordinate() {
        return fromCoordinate;
    }

    public Coordinate getToCoordinate() {
        return toCoordinate;
    }

    public StationPlaceDto getPlace() {
        return stationPlace;
    }
}
