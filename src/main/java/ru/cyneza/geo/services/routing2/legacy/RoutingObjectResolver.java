/*
 * Lookup contract used by the legacy routing code: it maps geometry ids to JTS line strings (route
 * paths) and points (stations), and maps ids to the station, route and place records. The array
 * methods return several records per call, either for one route path or for a given set of ids.
 */
package ru.cyneza.geo.services.routing2.legacy;

import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;

public interface RoutingObjectResolver {
    public LineString findRoutePathByGeometryId(Long geometryId);
    public Point findRouteStationByGeometryId(Long geometryId);
    public StationPlaceDto findStationPlaceById(Long id);
    public StationOnRoutePathDto findStationOnRoutePathById(Long id);
    public TransportRouteDto findTransportRouteById(Long id);
    public StationOnRoutePathDto[] findStationsOnPathByTransportRoutePathId(Long transportRoutePathId);
    public StationOnRoutePathDto[] findStationsOnPathByIds(Long[] ids);
    public RouteStationDto[] findRouteStationsByIds(Long[] ids);
}
