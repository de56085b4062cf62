/*
 * Answers route queries between coordinates and station places over a transport graph. Each
 * findRoute reads the current state from the factory and copies its graph, so the temporary start
 * and finish vertices never touch the shared graph. It attaches the two ends, either as a point
 * vertex linked by walk edges to nearby vertices or as a station-place vertex that takes over the
 * edges of existing station vertices. It then runs the shortest-path search, folds runs of walk
 * edges, and passes the path to RoutingAnswerBuilder. Further helpers cut route geometry by
 * offset, find the previous or next station on a route path, convert distances and compute travel
 * times.
 */
package ru.cyneza.geo.services.routing2;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.LineString;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.cyneza.geo.services.routing2.legacy.RouteStationDto;
import ru.cyneza.geo.services.routing2.legacy.RoutingObjectResolver;
import ru.cyneza.geo.services.routing2.legacy.StationOnRoutePathDto;
import ru.cyneza.geo.services.routing2.legacy.StationPlaceDto;
import ru.cyneza.geo.utils.GisUtils;
import ru.cyneza.utils.LineUtils;

public class RoutingService {

    private static Logger logger = LoggerFactory.getLogger(RoutingService.class);

    private final RoutingObjectResolver routingObjectResolver;
    private final RoutingStateFactory factory;

    public RoutingService(RoutingObjectResolver routingObjectResolver, RoutingStateFactory factory) {
        this.routingObjectResolver = routingObjectResolver;
        this.factory = factory;
    }

    /**
     * Links a new free point to every non-end vertex whose converted distance is within the
     * configured maximum walk distance, using WALK edges weighted by walking time. End vertices
     * are skipped so a point never connects to the other query end. A point with no vertex in
     * range gets no edges, and the search then finds no path.
     */
    private PointVertex makePointVertex(TransportSystemGraph graph,
                                        double x, double y,
                                        EndsVertex.Type type,
                                        RoutingServiceState state) {
        PointVertex result = new PointVertex(x, y);

        for (GraphVertex vertex : graph.getAllVertex()) {
            if (vertex instanceof EndsVertex) {
                continue;
            }
            // The raw GisUtils distance is scaled by the config scale rate, through a second
            // factory state read; if that read returns null, the distance becomes 0.
            double distance = toMeters(GisUtils.getDistance(x, y, vertex.getX(), vertex.getY()));
            if (Double.compare(distance, state.getConfig().getMaxWalkDistance()) > 0) {
                continue;
            }
            GraphEdgeState edge = new GraphEdgeState();
            short weight = calcTime(state.getConfig().getWalkSpeed(), distance);

            edge.setWeight(weight);
            edge.setType(GraphEdgeState.Type.WALK);

            // Edge direction follows the role: a start point only has outgoing edges into the
            // network, and a finish point only has incoming ones.
            if (EndsVertex.Type.START.equals(type)) {
                graph.addEdge(result, vertex, edge);
            } else {
                graph.addEdge(vertex, result, edge);
            }
        }
        return result;
    }

    /**
     * A null factory state yields the empty answer, time 0 and no parts, instead of an exception.
     */
    public RoutingAnswer findRoute(double xStart, double yStart, double xFinish, double yFinish) {
        RoutingServiceState state = factory.getState();
        if (state == null) {
            return noPathRoutingAnswer();
        }
        // The copy is required because both end vertices, the merged station vertices and the
        // folded walk edges are written into this graph.
        TransportSystemGraph graph = state.getGraph().makeCopy();

        PointVertex startVertex = makePointVertex(graph, xStart, yStart, EndsVertex.Type.START, state);
        PointVertex finishVertex = makePointVertex(graph, xFinish, yFinish, EndsVertex.Type.FINISH, state);

        List<GraphVertex> path = findPath(graph, startVertex, finishVertex);

        return new RoutingAnswerBuilder(this).fromPath(path, graph);
    }

    /**
     * Returns the shortest path with the inner vertices of every consecutive walk run removed, or
     * null when there is no path. For example, A -walk 3-> B -walk 4-> C -bus-> D becomes [A, C,
     * D], and a WALK edge A->C of weight 7 is added to the graph copy. The builder can then look
     * up an edge between every pair of neighbouring vertices in the result.
     */
    private List<GraphVertex> findPath(TransportSystemGraph graph, GraphVertex startVertex, GraphVertex finishVertex) {
        List<GraphVertex> path = graph.findShortestPath(startVertex, finishVertex);

        if (path == null) {
            return null;
        }

        // State for the current walk run: the vertex where it began, its summed weight, and how
        // many walk edges it holds.
        boolean walking = false;
        GraphVertex startWalk = null;
        short walkWeight = 0;
        Integer count = null;

        List<GraphVertex> result = new ArrayList<>();
        result.add(path.get(0));

        for (int i = 1; i < path.size(); i++) {
            GraphVertex cur = path.get(i);
            GraphVertex prev = path.get(i - 1);
            GraphEdgeState prevEdge = graph.getEdgeState(prev, cur);
            if (GraphEdgeState.Type.WALK.equals(prevEdge.getType())) {
                if (!walking) {
                    walking = true;
                    count = 0;
                    startWalk = prev;
                    walkWeight = 0;
                }
                count++;
                walkWeight += prevEdge.getWeight();
            }
            if (!walking) {
                result.add(cur);
            } else {
                // A walk run ends at cur when cur is the last vertex or the edge leaving cur is
                // not a walk; only then is cur kept.
                if (i == path.size() - 1
                        || !GraphEdgeState.Type.WALK.equals(graph.getEdgeState(cur, path.get(i + 1)).getType())) {
                    walking = false;
                    result.add(cur);
                    // A single walk edge already exists in the graph, so a merged edge is added
                    // only for runs of two or more.
                    if (count > 1) {
                        GraphEdgeState edge = new GraphEdgeState();
                        edge.setType(GraphEdgeState.Type.WALK);
                        edge.setWeight(walkWeight);
                        graph.addEdge(startWalk, cur, edge);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same flow as the point-to-point query, except the finish is the station place merged into
     * one end vertex.
     */
    public RoutingAnswer findRoute(double xStart, double yStart, StationPlaceDto finish) {
        RoutingServiceState state = factory.getState();
        if (state == null) {
            return noPathRoutingAnswer();
        }
        TransportSystemGraph graph = state.getGraph().makeCopy();

        PointVertex startVertex = makePointVertex(graph, xStart, yStart, EndsVertex.Type.START, state);
        EndsVertex finishVertex = mergeStationPlaceVertex(graph, finish, EndsVertex.Type.FINISH, state);

        List<GraphVertex> path = findPath(graph, startVertex, finishVertex);

        return new RoutingAnswerBuilder(this).fromPath(path, graph);
    }

    public RoutingAnswer findRoute(StationPlaceDto firstStation, double x, double y) {
        RoutingServiceState state = factory.getState();
        if (state == null) {
            return noPathRoutingAnswer();
        }
        TransportSystemGraph graph = state.getGraph().makeCopy();

        EndsVertex startVertex = mergeStationPlaceVertex(graph, firstStation, EndsVertex.Type.START, state);
        PointVertex finishVertex = makePointVertex(graph, x, y, EndsVertex.Type.FINISH, state);

        List<GraphVertex> path = findPath(graph, startVertex, finishVertex);

        return new RoutingAnswerBuilder(this).fromPath(path, graph);
    }

    public RoutingAnswer findRoute(StationPlaceDto start, StationPlaceDto finish) {
        RoutingServiceState state = factory.getState();
        if (state == null) {
            return noPathRoutingAnswer();
        }
        TransportSystemGraph graph = state.getGraph().makeCopy();

        EndsVertex startVertex = mergeStationPlaceVertex(graph, start, EndsVertex.Type.START, state);
        EndsVertex finishVertex = mergeStationPlaceVertex(graph, finish, EndsVertex.Type.FINISH, state);

        List<GraphVertex> path = findPath(graph, startVertex, finishVertex);

        return new RoutingAnswerBuilder(this).fromPath(path, graph);
    }

    /**
     * Returns the part of the line between two offsets measured as cumulative GisUtils distances
     * along it, as interpolated end points with the original vertices between them. For example,
     * with segments of length 10, 10 and 10, start 5 and end 25, the result is the point 5 into
     * segment 1, vertex 1, vertex 2, and the point 5 into segment 3. The loop stops at the segment
     * that reaches endOffset.
     */
    List<Coordinate> getTransportCoordinatesOnPath(LineString routePathGeometry, double startOffset, double endOffset) {
        if (Double.compare(startOffset, endOffset) > 0) {
            throw new IllegalArgumentException("Start offset greather then end offset");
        }
        List<Coordinate> coordinates = new ArrayList<>();
        {
            Coordinate[] allCoordinates = routePathGeometry.getCoordinates();
            boolean allCoordinatesFound = false;
            double offset = 0.0;
            for (int i = 1; !allCoordinatesFound && i < allCoordinates.length; i++) {
                Coordinate firstCoordinate = allCoordinates[i - 1];
                Coordinate secondCoordinate = allCoordinates[i];
                double distance = GisUtils.getDistance(firstCoordinate, secondCoordinate);
                if (coordinates.size() == 0 && Double.compare(offset + distance, startOffset) > 0) {
                    Coordinate firsPoint = LineUtils.getPointOnDistance(firstCoordinate, secondCoordinate, startOffset - offset);
                    coordinates.add(firsPoint);
                }

                if (Double.compare(offset + distance, endOffset) >= 0) {
                    Coordinate endPoint = LineUtils.getPointOnDistance(firstCoordinate, secondCoordinate, endOffset - offset);
                    coordinates.add(endPoint);
                    allCoordinatesFound = true;
                } else {
                    if (coordinates.size() > 0) {
                        coordinates.add(secondCoordinate);
                    }
                }

                offset += distance;
            }
            // Reached when endOffset lies beyond the summed length of the line, or when the line
            // has fewer than two coordinates.
            if (!allCoordinatesFound) {
                throw new IllegalArgumentException("Can`t find path for this offsets");
            }

        }
        return coordinates;
    }

    public Coordinate getStationCoordinateOnPath(StationOnRoutePathDto station) {
        return getStationCoordinateOnPathStatic(routingObjectResolver, station);
    }

    /**
     * Skips whole segments until the cumulative distance reaches the station offset, then
     * interpolates inside that segment. Returns null if the geometry is missing (this is logged),
     * if the offset exceeds the line length, or if the line has fewer than two coordinates.
     */
    static Coordinate getStationCoordinateOnPathStatic(RoutingObjectResolver routingObjectResolver, StationOnRoutePathDto station) {
        LineString geometry = routingObjectResolver.findRoutePathByGeometryId(station.getRoutePathGeometryId());
        if (geometry != null) {
            Coordinate[] allCoordinates = geometry.getCoordinates();
            double offset = 0.0;
            for (int i = 1; i < allCoordinates.length; i++) {
                Coordinate firstCoordinate = allCoordinates[i - 1];
                Coordinate secondCoordinate = allCoordinates[i];
                double distance = GisUtils.getDistance(firstCoordinate, secondCoordinate);
                if (offset + distance < station.getOffset()) {
                    offset += distance;
                    continue;
                }
                return LineUtils.getPointOnDistance(firstCoordinate, secondCoordinate, station.getOffset() - offset);
            }
        } else {
            logger.error("Unable to find geometry with id " + station.getRoutePathGeometryId());
        }

        return null;
    }

    /**
     * Among the place's positions on the given route path, picks the one with the largest offset
     * strictly below currentOffset; on equal offsets, the later one seen wins. For example,
     * offsets 2, 5 and 8 with current 6 give 5. Returns null if none is below.
     */
    public StationOnRoutePathDto getPrevStationOnRoutePath(long transportPathId,
                                                           double currentOffset,
                                                           StationPlaceDto stationPlace) {
        StationOnRoutePathDto found = null;
        Double stationOffset = null;

        RouteStationDto[] routeStations = routingObjectResolver.findRouteStationsByIds(stationPlace.getStations());
        for (RouteStationDto routeStation : routeStations) {
            for (StationOnRoutePathDto onPath : routingObjectResolver.findStationsOnPathByIds(routeStation.getStationOnRoutePaths())) {
                if (onPath.getRoutePathId().longValue() != transportPathId) {
                    continue;
                }
                if (found != null && Double.compare(onPath.getOffset(), stationOffset) < 0) {
                    continue;
                }
                if (Double.compare(onPath.getOffset(), currentOffset) >= 0) {
                    continue;
                }
                found = onPath;
                stationOffset = onPath.getOffset();
            }
        }
        return found;
    }

    /**
     * Mirrors getPrevStationOnRoutePath: the smallest offset strictly above currentOffset, for
     * example 5 from offsets 2, 5 and 8 with current 4. It is static with an explicit resolver so
     * RoutingAnswerTransportPath can call it without a service instance.
     */
    static StationOnRoutePathDto getNextStationOnRoutePath(long transportPathId,
                                                           double currentOffset,
                                                           StationPlaceDto stationPlace,
                                                           RoutingObjectResolver resolver) {
        StationOnRoutePathDto found = null;
        Double stationOffset = null;
        for (RouteStationDto routeStation : resolver.findRouteStationsByIds(stationPlace.getStations())) {

            for (StationOnRoutePathDto onPath : resolver.findStationsOnPathByIds(routeStation.getStationOnRoutePaths())) {
                if (onPath.getRoutePathId().longValue() != transportPathId) {
                    continue;
                }
                if (found != null && Double.compare(onPath.getOffset(), stationOffset) > 0) {
                    continue;
                }
                if (Double.compare(onPath.getOffset(), currentOffset) <= 0) {
                    continue;
                }
                found = onPath;
                stationOffset = onPath.getOffset();
            }
        }
        return found;
    }

    /**
     * Replaces every station vertex of the place, found through the state's station-on-path map,
     * with one end vertex. For a start, the new vertex receives each station vertex's outgoing
     * edges; for a finish, it receives their incoming edges. Positions without a vertex in the map
     * are skipped.
     */
    private EndsVertex mergeStationPlaceVertex(TransportSystemGraph graph,
                                               StationPlaceDto place,
                                               EndsVertex.Type type,
                                               RoutingServiceState state) {

        EndsVertex result = new EndsStationPlaceVertex(type, place);

        for (RouteStationDto station : routingObjectResolver.findRouteStationsByIds(place.getStations())) {
            for (StationOnRoutePathDto stationOnPath : routingObjectResolver.findStationsOnPathByIds(station.getStationOnRoutePaths())) {
                StationVertex oldVertex = (StationVertex) state.getStationOnPathToVertex().get(stationOnPath.getId());
                if (oldVertex == null) {
                    continue;
                }
                if (EndsVertex.Type.START.equals(type)) {
                    for (GraphEdge edge : graph.getOutVertex(oldVertex)) {
                        graph.addEdge(result, edge.getVertexTo(), edge.getState());
                    }
                } else {
                    for (GraphEdge edge : graph.getInVertex(oldVertex)) {
                        graph.addEdge(edge.getVertexFrom(), result, edge.getState());
                    }
                }
                // Removal is on the graph copy only; the station vertex is dropped after its edges
                // have been copied.
                graph.removeVertex(oldVertex);
            }
        }
        return result;
    }

    /**
     * Zero time and no parts mark the answer as having no route.
     */
    private RoutingAnswer noPathRoutingAnswer() {
        return new RoutingAnswer(0, new ArrayList<>());
    }

    public RoutingObjectResolver getRoutingObjectResolver() {
        return routingObjectResolver;
    }

    static double toMeters(RoutingConfig config, double distance) {
        return config.getScaleRate() * distance;
    }

    private double toMeters(double distance) {
        RoutingServiceState state = factory.getState();

        if (state == null) {
            return 0;
        }
        return toMeters(state.getConfig(), distance);
    }

    /**
     * Time is length over speed, rounded and cast to short, with a floor of 1: 150 over 1.5 gives
     * 100, and 0.4 over 1.5 rounds to 0 and becomes 1. The floor means every walk edge from
     * makePointVertex carries a positive weight.
     */
    static short calcTime(double speed, double length) {
        short result = (short) Math.round(length / speed);
        return result > 0 ? result : 1;
    }

}
