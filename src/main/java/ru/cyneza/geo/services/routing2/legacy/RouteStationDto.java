/*
 * Read-only view of a route station: its geometry id and the station-on-route-path ids that refer
 * to it.
 */
package ru.cyneza.geo.services.routing2.legacy;

public interface RouteStationDto {

    public Long getGeometryId();

    public Long[] getStationOnRoutePaths();
}
