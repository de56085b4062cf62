/*
 * Read-only view of one station placed on a route path. It links the station, its place, the path,
 * that path's geometry and the transport route through their ids, and carries an offset along the
 * path.
 */
package ru.cyneza.geo.services.routing2.legacy;

public interface StationOnRoutePathDto {

    public Long getId();

    public double getOffset();

    public Long getStationGeometryId();

    public Long getRoutePathId();

    public Long getRoutePathGeometryId();

    public Long getStationPlaceId();

    public Long getTransportRouteId();
}
