/*
 * Models one transport leg of a routing answer: its start and finish station places, the station
 * paths it passes, and the routes that can carry a passenger between the two places, grouped by
 * transport type. The constructor checks its inputs and then fills the route groups from the
 * resolver. For each route-path position of the start place, it keeps that position's route only
 * if RoutingService.getNextStationOnRoutePath finds a finish-place station further along the same
 * route path. The kept routes are deduplicated per type, each group is sorted with
 * RouteComparator, and the groups are ordered by the type's sort priority.
 */
package ru.cyneza.geo.services.routing2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.cyneza.geo.services.RouteComparator;
import ru.cyneza.geo.services.routing2.legacy.RouteStationDto;
import ru.cyneza.geo.services.routing2.legacy.RoutingObjectResolver;
import ru.cyneza.geo.services.routing2.legacy.StationOnRoutePathDto;
import ru.cyneza.geo.services.routing2.legacy.StationPlaceDto;
import ru.cyneza.geo.services.routing2.legacy.TransportRouteDto;
import ru.cyneza.geo.services.routing2.legacy.TransportTypeDto;

public class RoutingAnswerTransportPath extends RoutingAnswerAbstractPath {

    public static class RouteByType {
        private List<TransportRouteDto> routes;
        private TransportTypeDto type;

        public RouteByType(List<TransportRouteDto> routes, TransportTypeDto type) {
            this.routes = routes;
            this.type = type;
        }

        public List<TransportRouteDto> getRoutes() {
            return routes;
        }

        public TransportTypeDto getType() {
            return type;
        }

    }

    private StationPlaceDto start;
    private StationPlaceDto finish;

    private List<AnswerStationPath> stations;
    private List<RouteByType> routes;

    public RoutingAnswerTransportPath(int timeInSec, StationPlaceDto start, StationPlaceDto finish, List<AnswerStationPath> stations, RoutingObjectResolver resolver) {
        super(timeInSec);
        // The station list must hold at least one entry. A null start or finish throws
        // IllegalArgumentException, while a null list fails at size() with NullPointerException.
        if (start == null || finish == null || stations.size() < 1) {
            throw new IllegalArgumentException();
        }
        this.start = start;
        this.finish = finish;
        this.stations = stations;

        // Sets collapse a route reached through several start stations or route paths into one
        // entry, as judged by the route's equals and hashCode.
        Map<TransportTypeDto, Set<TransportRouteDto>> map = new HashMap<>();
        for (RouteStationDto station : resolver.findRouteStationsByIds(start.getStations())) {
            for (StationOnRoutePathDto stationOnPath : resolver.findStationsOnPathByIds(station.getStationOnRoutePaths())) {
                // Returns the finish-place station with the smallest offset strictly greater than
                // this start offset on the same route path. Null means the finish is not
                // downstream on that path, so the route is skipped.
                StationOnRoutePathDto finishStationOnPath = RoutingService.getNextStationOnRoutePath(stationOnPath.getRoutePathId(), stationOnPath.getOffset(), finish, resolver);
                if (finishStationOnPath == null) {
                    continue;
                }
                TransportRouteDto route = resolver.findTransportRouteById(stationOnPath.getTransportRouteId());
                TransportTypeDto type = route.getTransportTypeDto();
                Set<TransportRouteDto> set = map.get(type);
                if (set == null) {
                    set = new HashSet<>();
                    map.put(type, set);
                }
                set.add(route);
            }
        }

        this.routes = new ArrayList<>();
        // HashMap iteration order is arbitrary, so the order of the groups comes only from the
        // sort that follows.
        for (TransportTypeDto type : map.keySet()) {
            RouteByType route = new RouteByType(new ArrayList<TransportRouteDto>(map.get(type)), type);
            Collections.sort(route.getRoutes(), new RouteComparator());
            routes.add(route);
        }

        Collections.sort(routes, new Comparator<RouteByType>() {
            @Override
            public int compare(RouteByType o1, RouteByType o2) {
                // The groups are in ascending sort priority; for example, priorities 1 and 3 give
                // -2, so the priority-1 type comes first.
                return o1.getType().getSortPriority() - o2.getType().getSortPriority();
            }
        });
    }

    public StationPlaceDto getStart() {
        return start;
    }

    public StationPlaceDto getFinish() {
        return finish;
    }

    public List<AnswerStationPath> getStations() {
        return stations;
    }

    public List<RouteByType> getRoutes() {
        return routes;
    }

    @Override
    public String toString() {
        return "RoutingAnswerTransportPath [start=" + start + ", finish=" + finish + "]";
    }

}
