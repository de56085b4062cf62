/*
 * Builds a station card: the routes that serve a station, grouped by transport type. The entity
 * overload looks the station up as a DTO through the resolver and passes it to the DTO overload.
 * That overload walks the station's on-path records, fetches each route once and puts routes into
 * a map keyed by transport type. It then sorts the groups by the type's sort priority and the
 * routes within each group with RouteComparator.
 */
package ru.cyneza.geo.services;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.cyneza.geo.models.routing2.RouteStation;
import ru.cyneza.geo.services.routing2.legacy.RouteStationDto;
import ru.cyneza.geo.services.routing2.legacy.RoutingObjectResolver;
import ru.cyneza.geo.services.routing2.legacy.StationOnRoutePathDto;
import ru.cyneza.geo.services.routing2.legacy.TransportRouteDto;
import ru.cyneza.geo.services.routing2.legacy.TransportTypeDto;

public class StationCardHelper {

	public static class StationCardContent {
		private TransportTypeDto type;
		private List<TransportRouteDto> routes = new ArrayList<TransportRouteDto>();

		public StationCardContent(TransportTypeDto type) {
			this.type = type;
		}

		public TransportTypeDto getType() {
			return type;
		}

		public List<TransportRouteDto> getRoutes() {
			return routes;
		}
	}

	public static List<StationCardContent> stationCardContent(RouteStation station, RoutingObjectResolver resolver) {
		// Only the first DTO returned for the id is used; if none is found, the card is an empty
		// list.
		RouteStationDto[] routeStations = resolver.findRouteStationsByIds(new Long[]{station.getId()});
		if (routeStations.length > 0)
			return stationCardContent(routeStations[0], resolver);
		return new ArrayList<StationCardContent>();
	}

	public static List<StationCardContent> stationCardContent(RouteStationDto station, RoutingObjectResolver resolver) {
		Set<Long> processedRoutes = new HashSet<Long>();
		Map<TransportTypeDto, StationCardContent> map = new HashMap<TransportTypeDto, StationCardHelper.StationCardContent>();
		for (StationOnRoutePathDto onPath : resolver.findStationsOnPathByIds(station.getStationOnRoutePaths())) {
			TransportRouteDto route = resolver.findTransportRouteById(onPath.getTransportRouteId());
			// A route that passes the station on several paths yields several records; the id set
			// keeps it to one entry.
			if (!processedRoutes.contains(route.getId())) {
				processedRoutes.add(route.getId());
				TransportTypeDto type = route.getTransportTypeDto();
				StationCardContent content = map.get(type);
				if (content == null) {
					content = new StationCardContent(type);
					map.put(type, content);
				}
				content.getRoutes().add(route);
			}
		}
		// HashMap values come back in no set order, so the groups are sorted here, lowest sort
		// priority first.
		List<StationCardContent> result = new ArrayList<StationCardHelper.StationCardContent>(map.values());
		Collections.sort(result, new Comparator<StationCardContent>() {

			@Override
			public int compare(StationCardContent o1, StationCardContent o2) {
				return o1.getType().getSortPriority() - o2.getType().getSortPriority();
			}
			
		});
		for (StationCardContent content : result)
			Collections.sort(content.getRoutes(), new RouteComparator());
		return result;
	}
}
