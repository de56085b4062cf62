/*
 * Turns a vertex path found in the transport graph into a RoutingAnswer: an ordered list of walk,
 * transfer and transport legs plus a total time in seconds. fromPath is the entry point; it sends
 * two-vertex paths to addTwoPointPath and longer ones to addPath, which splits off walks from or
 * to bare points and hands the station part to addStationToStationPath. Every add method appends
 * to the shared paths list and adds to timeInSec, so legs appear in the order the methods are
 * called. Neither field is ever reset, so a second fromPath call on the same builder returns the
 * legs of both paths.
 */
package ru.cyneza.geo.services.routing2;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Point;

import java.util.ArrayList;
import java.util.List;

import ru.cyneza.geo.services.routing2.legacy.RouteStationDto;
import ru.cyneza.geo.services.routing2.legacy.RoutingObjectResolver;
import ru.cyneza.geo.services.routing2.legacy.StationOnRoutePathDto;
import ru.cyneza.geo.services.routing2.legacy.StationPlaceDto;
import ru.cyneza.geo.utils.GisUtils;

public class RoutingAnswerBuilder {
    /**
     * Running total of seconds over every leg added so far.
     */
    private int timeInSec;

    /**
     * Legs in travel order; getAnswer passes this list to RoutingAnswer.
     */
    private List<RoutingAnswerAbstractPath> paths;
    private final RoutingService routingService;

    public RoutingAnswerBuilder(RoutingService service) {
        this.routingService = service;
        timeInSec = 0;
        paths = new ArrayList<RoutingAnswerAbstractPath>();
    }

    /**
     * Walks the edges in order and turns each into legs: a TRANSFER edge becomes a transfer leg, a
     * WALK edge a walk leg, and a run of consecutive TRANSPORT edges is merged into one transport
     * leg holding one station segment per edge. start and finish are used for the ends of the path
     * where an end vertex is not a StationVertex. Example: edges WALK 60, TRANSPORT 120, TRANSPORT
     * 90, TRANSFER 30, TRANSPORT 100 give a walk of 60, a transport leg of 210 with two segments,
     * a transfer of 30 and a transport leg of 100, and add 400 to timeInSec.
     */
    private void addStationToStationPath(StationPlaceDto start, StationPlaceDto finish, TransportSystemGraph graph, List<GraphVertex> path) {
        RoutingObjectResolver routingObjectResolver = routingService.getRoutingObjectResolver();

        // State carried between iterations: the previous edge type and station, and, for the
        // transport run in progress, its first and last station and its summed time.
        GraphEdgeState.Type prevType = null;
        StationOnRoutePathDto prevStation = null;
        int fullTime = 0;
        StationOnRoutePathDto pathStart = null;
        StationOnRoutePathDto pathFinish = null;
        int pathTime = 0;

        List<AnswerStationPath> pathStations = new ArrayList<AnswerStationPath>();

        // Legs are collected here and only appended to paths after the loop, so an exception
        // midway leaves the builder's list and total unchanged.
        List<RoutingAnswerAbstractPath> resultPaths = new ArrayList<RoutingAnswerAbstractPath>();

        // Starts at 1 because each step handles the edge from vertex i-1 to vertex i.
        for (int i = 1; i < path.size(); i++) {
            StationOnRoutePathDto curStation = null;
            // Only StationVertex entries map to a station on a route path; any other vertex leaves
            // curStation null, which the WALK and TRANSPORT branches treat as reaching the finish
            // place.
            if (path.get(i) instanceof StationVertex) {
                curStation = routingService.getRoutingObjectResolver()
                        .findStationOnRoutePathById(((StationVertex) path.get(i)).getStationOnPathId());

            }

            GraphEdgeState edge = graph.getEdgeState(path.get(i - 1), path.get(i));
            // fullTime counts every edge whatever its type, while pathTime counts only the current
            // transport run.
            fullTime += edge.getWeight();

            // A transport run is closed when a non-transport edge follows it; this must happen
            // before the current edge's leg is added so the legs stay in travel order.
            if (GraphEdgeState.Type.TRANSPORT.equals(prevType) && !(GraphEdgeState.Type.TRANSPORT.equals(edge.getType()))) {
                resultPaths.add(new RoutingAnswerTransportPath(pathTime,
                        routingObjectResolver.findStationPlaceById(pathStart.getStationPlaceId()),
                        routingObjectResolver.findStationPlaceById(pathFinish.getStationPlaceId()),
                        pathStations, routingObjectResolver));
            }

            // A transfer leg is built from the stations at both ends of this edge.
            if (GraphEdgeState.Type.TRANSFER.equals(edge.getType())) {
                resultPaths.add(constructTransferPath(edge.getWeight(), prevStation, curStation));
            } else
            if (GraphEdgeState.Type.WALK.equals(edge.getType())) {
                Coordinate fromCoordinate = null;
                StationPlaceDto from = null;

                // No previous station means this walk leaves the start place; its start coordinate
                // is the start place's station nearest to the first station reached.
                if (prevStation == null) {
                    from = start;
                    fromCoordinate = findShortestStation(start,
                            routingObjectResolver.findRouteStationByGeometryId(
                                    curStation.getStationGeometryId()
                            )
                    );
                } else {
                    from = routingObjectResolver.findStationPlaceById(prevStation.getStationPlaceId());
                    fromCoordinate = routingService.getStationCoordinateOnPath(prevStation);
                }



                Coordinate toCoordinate = null;
                StationPlaceDto to = null;
                // No current station means the walk ends at the finish place; its end coordinate
                // is the finish place's station nearest to the station just left.
                if (curStation == null) {
                    to = finish;
                    toCoordinate = findShortestStation(finish,
                            routingObjectResolver.findRouteStationByGeometryId(
                                    prevStation.getStationGeometryId()
                            )
                    );
                } else {
                    to = routingObjectResolver.findStationPlaceById(curStation.getStationPlaceId());
                    toCoordinate = routingService.getStationCoordinateOnPath(curStation);
                }
                resultPaths.add(new RoutingAnswerWalkPath(edge.getWeight(), fromCoordinate, from, toCoordinate, to));
            } else {
                // A transport edge leaving the start place has no previous station, so one is
                // derived from the route path of the first edge and the offset of the station at
                // vertex 1, which must therefore be a StationVertex.
                if (prevStation == null) {
                    StationOnRoutePathDto secondStation = routingObjectResolver
                            .findStationOnRoutePathById(
                                    ((StationVertex) path.get(1)).getStationOnPathId()
                            );
                    Long firstPathId = graph.getEdgeState(path.get(0), path.get(1)).getTransportPathId();

                    prevStation = routingService.getPrevStationOnRoutePath(firstPathId, secondStation.getOffset(), start);
                }
                // Likewise, a transport edge into the finish place takes as its end the next
                // station on this edge's route path after prevStation's offset.
                if (curStation == null) {
                    Long lastPathId = graph.getEdgeState(path.get(i - 1), path.get(i)).getTransportPathId();
                    curStation = RoutingService.getNextStationOnRoutePath(lastPathId, prevStation.getOffset(), finish, routingObjectResolver);
                }

                // A transport edge that is first, or follows another edge type, opens a new run,
                // resetting its start, segment list and time.
                if (!GraphEdgeState.Type.TRANSPORT.equals(prevType)) {
                    pathStart = prevStation;
                    pathStations = new ArrayList<AnswerStationPath>();
                    pathTime = 0;
                }

                // Both stations must lie on the same route path geometry, or constructStationPath
                // throws.
                pathStations.add(constructStationPath(prevStation, curStation));
                pathFinish = curStation;
                pathTime += edge.getWeight();

                // The last edge has no successor to close the run, so it is closed here.
                if (i == path.size() - 1) {
                    resultPaths.add(new RoutingAnswerTransportPath(pathTime,
                            routingObjectResolver.findStationPlaceById(pathStart.getStationPlaceId()),
                            routingObjectResolver.findStationPlaceById(pathFinish.getStationPlaceId()),
                            pathStations, routingObjectResolver));
                }
            }
            // A station derived above for the finish becomes the previous station too, not only a
            // resolved one.
            prevStation = curStation;
            prevType = edge.getType();
        }

        // Totals are published only once the whole path has been turned into legs.
        this.timeInSec += fullTime;
        this.paths.addAll(resultPaths);
    }

    // Returns the coordinate of the place's station nearest to the given station geometry.
    private Coordinate findShortestStation(StationPlaceDto place, Point stationGeometry) {

        RoutingObjectResolver routingObjectResolver = routingService.getRoutingObjectResolver();

        Point lastGeometry = null;
        Double minDistance = null;

        // Compares the centroid of each of the place's stations with the reference centroid and
        // keeps the closest; on equal distances the first one found stays, because the comparison
        // must be strictly below zero.
        for (RouteStationDto to : routingObjectResolver.findRouteStationsByIds(place.getStations())) {
            Point toGeometry = routingObjectResolver.findRouteStationByGeometryId(to.getGeometryId());
            double distance = GisUtils.getDistance(stationGeometry.getCentroid(), toGeometry.getCentroid());
            if (minDistance == null || Double.compare(distance, minDistance) < 0) {
                minDistance = distance;
                lastGeometry = toGeometry;
            }
        }

        // The place needs at least one station, otherwise lastGeometry is still null here.
        return lastGeometry.getCentroid().getCoordinate();
    }

    /**
     * Builds a transfer leg between the exact coordinates of the two stations on their route
     * paths, tied to the place of the station the transfer starts from.
     */
    private RoutingAnswerTransferPath constructTransferPath(short weight, StationOnRoutePathDto from, StationOnRoutePathDto to) {
        RoutingObjectResolver resolver = routingService.getRoutingObjectResolver();

        return new RoutingAnswerTransferPath(weight,
                routingService.getStationCoordinateOnPath(from),
                routingService.getStationCoordinateOnPath(to),
                resolver.findStationPlaceById(from.getStationPlaceId()));
    }

    /**
     * Returns the route-path coordinates lying between the two stations' offsets, the track
     * covered by one transport edge.
     */
    private AnswerStationPath constructStationPath(StationOnRoutePathDto from, StationOnRoutePathDto to) {
        RoutingObjectResolver routingObjectResolver = routingService.getRoutingObjectResolver();

        // Offsets are only comparable on one route path, so stations on different geometries are
        // rejected.
        if (!(from.getRoutePathGeometryId().equals(to.getRoutePathGeometryId()))) {
            throw new IllegalArgumentException();
        }

        List<Coordinate> points = routingService
                .getTransportCoordinatesOnPath(
                        routingObjectResolver.findRoutePathByGeometryId(from.getRoutePathGeometryId()),
                        from.getOffset(),
                        to.getOffset()
                );

        return new AnswerStationPath(points);
    }

    /**
     * Wraps the totals gathered so far; fromPath also returns this unchanged when it rejects the
     * path.
     */
    private RoutingAnswer getAnswer() {
        return new RoutingAnswer(this.timeInSec, this.paths);
    }

    /**
     * Handles a single TRANSPORT edge between two station places: scans the edge's route path for
     * adjacent stations whose places match start and finish and takes the pair with the smallest
     * offset gap. Example: matching pairs at offsets 100 to 400 and 1000 to 1200 have gaps 300 and
     * 200, so the second pair is chosen; on equal gaps the earlier pair stays because the test is
     * strict.
     */
    private void addStationToStationOnOnePath(StationPlaceDto start, StationPlaceDto finish, TransportSystemGraph graph, List<GraphVertex> path, GraphEdgeState edge) {

        RoutingObjectResolver routingObjectResolver = routingService.getRoutingObjectResolver();

        StationOnRoutePathDto[] stationsOnPath = routingObjectResolver.findStationsOnPathByTransportRoutePathId(
                edge.getTransportPathId()
        );

        Integer iMin = null;
        Double minOffset = null;

        for (int i = 1; i < stationsOnPath.length; i++) {
            StationOnRoutePathDto iStart = stationsOnPath[i - 1];
            StationOnRoutePathDto iFinish = stationsOnPath[i];

            if (((start.getId().equals(iStart.getStationPlaceId()) && (finish.getId().equals(iFinish.getStationPlaceId())))
                    && (minOffset == null || (minOffset > iFinish.getOffset() - iStart.getOffset())))) {
                iMin = i;
                minOffset = iFinish.getOffset() - iStart.getOffset();
            }
        }

        if (iMin != null) {
            StationOnRoutePathDto iStart = stationsOnPath[iMin - 1];
            StationOnRoutePathDto iFinish = stationsOnPath[iMin];
            List<AnswerStationPath> stations = new ArrayList<AnswerStationPath>();

            stations.add(constructStationPath(iStart, iFinish));

            // The leg's time is the graph edge weight, not anything derived from offsets.
            short time = graph.getEdgeWeight(path.get(0), path.get(1));
            RoutingAnswerTransportPath resultPath
                    = new RoutingAnswerTransportPath(time,
                    routingObjectResolver.findStationPlaceById(iStart.getStationPlaceId()),
                    routingObjectResolver.findStationPlaceById(iFinish.getStationPlaceId()),
                    stations,
                    routingObjectResolver
                    );
            List<RoutingAnswerAbstractPath> paths = new ArrayList<RoutingAnswerAbstractPath>();
            paths.add(resultPath);
            this.timeInSec += resultPath.getTimeInSec();
            this.paths.addAll(paths);

        } else {
            // No adjacent pair matches the two places, so the edge cannot be turned into a leg.
            throw new IllegalStateException("Cand find path on routePath: " + edge.getTransportPathId());
        }
    }

    /**
     * Handles a single WALK edge between two station places by picking, over every pair made of
     * one station from each place, the two whose centroids are closest and walking between them.
     */
    private void addStationToStationWalk(StationPlaceDto start, StationPlaceDto finish, TransportSystemGraph graph,
                                         List<GraphVertex> path, GraphEdgeState edge) {
        RoutingObjectResolver routingObjectResolver = routingService.getRoutingObjectResolver();

        Double minDistance = null;
        Coordinate startResult = null;
        Coordinate finishResult = null;

        for (RouteStationDto from : routingObjectResolver.findRouteStationsByIds(start.getStations())) {
            for (RouteStationDto to : routingObjectResolver.findRouteStationsByIds(finish.getStations())) {
                Point fromGeometry = routingObjectResolver.findRouteStationByGeometryId(from.getGeometryId());
                Point toGeometry = routingObjectResolver.findRouteStationByGeometryId(to.getGeometryId());
                double distance = GisUtils.getDistance(fromGeometry.getCentroid(), toGeometry.getCentroid());

                // A strict comparison keeps the first pair found when distances tie; if either
                // place has no stations the loops never run and both coordinates stay null.
                if (minDistance == null || distance < minDistance) {
                    minDistance = distance;
                    startResult = fromGeometry.getCoordinate();
                    finishResult = toGeometry.getCoordinate();
                }
            }
        }

        // Time comes from the only edge of the two-vertex path.
        short time = graph.getEdgeWeight(path.get(0), path.get(1));
        RoutingAnswerWalkPath walkPath = new RoutingAnswerWalkPath(time, startResult, finishResult);
        List<RoutingAnswerAbstractPath> paths = new ArrayList<RoutingAnswerAbstractPath>();
        paths.add(walkPath);
        this.timeInSec += time;
        this.paths.addAll(paths);

    }

    /**
     * A walk between two bare points, timed by the path's only edge.
     */
    private void addWalk(double xStart, double yStart, double xFinish, double yFinish, TransportSystemGraph graph, List<GraphVertex> path, GraphEdgeState edge) {
        short time = graph.getEdgeWeight(path.get(0), path.get(1));
        RoutingAnswerWalkPath walkPath = new RoutingAnswerWalkPath(time, new Coordinate(xStart, yStart), new Coordinate(xFinish, yFinish));
        this.timeInSec += time;
        this.paths.add(walkPath);
    }

    /**
     * Walk from a bare point to a station, timed by the first edge of the whole path, which is why
     * addPath passes the full path rather than the trimmed copy; the start place is null because
     * the start is not a station.
     */
    private void addWalkToStation(double xStart, double yStart, StationOnRoutePathDto station, TransportSystemGraph graph, List<GraphVertex> path) {
        RoutingObjectResolver resolver = routingService.getRoutingObjectResolver();

        short time = graph.getEdgeWeight(path.get(0), path.get(1));
        Coordinate stationCoordinate = routingService.getStationCoordinateOnPath(station);
        RoutingAnswerWalkPath walkPath =
                new RoutingAnswerWalkPath(time,
                        new Coordinate(xStart, yStart),
                        null,
                        new Coordinate(stationCoordinate.x, stationCoordinate.y),
                        resolver.findStationPlaceById(station.getStationPlaceId()));
        this.timeInSec += time;
        this.paths.add(walkPath);
    }

    /**
     * Mirror of addWalkToStation: timed by the last edge of the path, with a null finish place.
     */
    private void addWalkFromStation(StationOnRoutePathDto station, double xFinish, double yFinish, TransportSystemGraph graph, List<GraphVertex> path) {
        RoutingObjectResolver resolver = routingService.getRoutingObjectResolver();

        short time = graph.getEdgeWeight(path.get(path.size() - 2), path.get(path.size() - 1));
        Coordinate stationCoordinate = routingService.getStationCoordinateOnPath(station);
        RoutingAnswerWalkPath walkPath =
                new RoutingAnswerWalkPath(time,
                        new Coordinate(stationCoordinate.x, stationCoordinate.y),
                        resolver.findStationPlaceById(station.getStationPlaceId()),
                        new Coordinate(xFinish, yFinish),
                        null);
        this.timeInSec += time;
        this.paths.add(walkPath);
    }

    /**
     * Null paths or paths with fewer than two vertices add nothing and return whatever the builder
     * already holds.
     */
    public RoutingAnswer fromPath(List<GraphVertex> path, TransportSystemGraph graph) {

        if (!isValidPath(path)) {
         return getAnswer();
        }

        // A single edge is handled apart because addPath expects station vertices next to the
        // ends.
        if (path.size() == 2) {
            addTwoPointPath(path, graph);
        } else {
            addPath(path, graph);
        }

        return getAnswer();
    }

    /**
     * Dispatches on the types of the end vertices; a bare point end contributes a walk leg to or
     * from its neighbouring station and is trimmed off before the rest goes to
     * addStationToStationPath, while station-place ends stay in the sub-path. Any other
     * combination of end types is rejected.
     */
    private void addPath(List<GraphVertex> path, TransportSystemGraph graph) {
        RoutingObjectResolver routingObjectResolver = routingService.getRoutingObjectResolver();

        GraphVertex start = path.get(0);
        GraphVertex finish = path.get(path.size() - 1);

        if ((start instanceof EndsStationPlaceVertex) && (finish instanceof EndsStationPlaceVertex)) {
            addStationToStationPath(
                    ((EndsStationPlaceVertex) start).getStationPlace(),
                    ((EndsStationPlaceVertex) finish).getStationPlace(),
                    graph,
                    path);
            return;
        }

        if ((start instanceof PointVertex) && (finish instanceof PointVertex)) {
            PointVertex startPoint = (PointVertex) start;
            PointVertex finishPoint = (PointVertex) finish;

            GraphVertex firstStationVertex = path.get(1);
            GraphVertex lastStationVertex = path.get(path.size() - 2);

            if ((firstStationVertex instanceof StationVertex) && (lastStationVertex instanceof StationVertex)) {
                StationOnRoutePathDto firstStation
                        = routingObjectResolver
                        .findStationOnRoutePathById(((StationVertex) firstStationVertex).getStationOnPathId());
                StationOnRoutePathDto lastStation
                        = routingObjectResolver
                        .findStationOnRoutePathById(((StationVertex) lastStationVertex).getStationOnPathId());

                // Legs are added in travel order: walk in, ride, walk out.
                addWalkToStation(startPoint.getX(), startPoint.getY(), firstStation, graph, path);
                // copyPath(path, 1, size - 2) keeps vertices 1 to size-2, dropping both points;
                // for a 6-vertex path that is vertices 1 to 4, and for 3 vertices the copy has one
                // vertex, so the station part adds no legs or time.
                addStationToStationPath(
                        routingObjectResolver.findStationPlaceById(firstStation.getStationPlaceId())
                        , routingObjectResolver.findStationPlaceById(lastStation.getStationPlaceId())
                        , graph
                        , copyPath(path, 1, path.size() - 2));
                addWalkFromStation(lastStation, finishPoint.getX(), finishPoint.getY(), graph, path);

                return;
            }

            throw new IllegalArgumentException("Can`t resolve path from point to point");
        }

        if ((start instanceof PointVertex) && (finish instanceof EndsStationPlaceVertex)) {
            PointVertex startPoint = (PointVertex) start;
            EndsStationPlaceVertex finishVertex = (EndsStationPlaceVertex) finish;

            GraphVertex firstStationVertex = path.get(1);

            if ((firstStationVertex instanceof StationVertex)) {
                StationOnRoutePathDto firstStation
                        = routingObjectResolver
                        .findStationOnRoutePathById(((StationVertex) firstStationVertex).getStationOnPathId());
                addWalkToStation(startPoint.getX(), startPoint.getY(), firstStation, graph, path);
                // Only the start point is dropped, keeping vertices 1 to size-1.
                addStationToStationPath(
                        routingObjectResolver.findStationPlaceById(firstStation.getStationPlaceId())
                        , finishVertex.getStationPlace()
                        , graph
                        , copyPath(path, 1, path.size() - 1));
                return;
            }

            throw new IllegalArgumentException("Can`t resolve path from point to point");
        }

        if ((start instanceof EndsStationPlaceVertex) && (finish instanceof PointVertex)) {
            EndsStationPlaceVertex startVertex = (EndsStationPlaceVertex) start;
            PointVertex finishPoint = (PointVertex) finish;

            GraphVertex lastStationVertex = path.get(path.size() - 2);

            if ((lastStationVertex instanceof StationVertex)) {
                StationOnRoutePathDto lastStation
                        = routingObjectResolver
                        .findStationOnRoutePathById(((StationVertex) lastStationVertex).getStationOnPathId());

                // Only the finish point is dropped, keeping vertices 0 to size-2.
                addStationToStationPath(
                        startVertex.getStationPlace()
                        , routingObjectResolver.findStationPlaceById(lastStation.getStationPlaceId())
                        , graph
                        , copyPath(path, 0, path.size() - 1));
                addWalkFromStation(lastStation, finishPoint.getX(), finishPoint.getY(), graph, path);
                return;
            }

            throw new IllegalArgumentException("Can`t resolve path from point to point");
        }

            throw new IllegalArgumentException("Can`t understand given path");
    }

    /**
     * Copies size vertices starting at offset into a new list; offset plus size must not exceed
     * the path length or get throws.
     */
    private List<GraphVertex> copyPath(List<GraphVertex> path, int offset, int size) {
        List<GraphVertex> copy = new ArrayList<GraphVertex>(size);
        for (int i = 0; i < size; i++) {
            copy.add(path.get(i + offset));
        }
        return copy;
    }

    /**
     * Turns a single-edge path into one leg: a TRANSPORT edge needs station places at both ends, a
     * WALK edge accepts any mix of station places and bare points, and every other edge type is
     * rejected.
     */
    private void addTwoPointPath(List<GraphVertex> path, TransportSystemGraph graph) {
        GraphVertex start = path.get(0);
        GraphVertex finish = path.get(1);
        GraphEdgeState edge = graph.getEdgeState(start, finish);
        if (GraphEdgeState.Type.TRANSPORT.equals(edge.getType())) {
            if ((start instanceof EndsStationPlaceVertex) && (finish instanceof EndsStationPlaceVertex)) {
                addStationToStationOnOnePath(((EndsStationPlaceVertex) start).getStationPlace(), ((EndsStationPlaceVertex) finish).getStationPlace(), graph, path, edge);
                return;
            } else {
                throw new IllegalArgumentException("Path contains to points and have Transport type, but first or end point no station");
            }
        }
        if (GraphEdgeState.Type.WALK.equals(edge.getType())) {
            if ((start instanceof EndsStationPlaceVertex) && (finish instanceof EndsStationPlaceVertex)) {
                addStationToStationWalk(((EndsStationPlaceVertex) start).getStationPlace(), ((EndsStationPlaceVertex) finish).getStationPlace(), graph, path, edge);
                return;
            } else
            if ((start instanceof PointVertex) && (finish instanceof PointVertex)) {
                PointVertex startPoint = (PointVertex) start;
                PointVertex finishPoint = (PointVertex) finish;
                addWalk(startPoint.getX(), startPoint.getY(), finishPoint.getX(), finishPoint.getY(), graph, path, edge);
                return;
            } else
            if ((start instanceof PointVertex) && (finish instanceof EndsStationPlaceVertex)) {
                PointVertex startPoint = (PointVertex) start;
                EndsStationPlaceVertex finishStation = (EndsStationPlaceVertex) finish;

                // A station place has no single coordinate, so the walk ends at the first station
                // on a route path of the place's first route station.
                addWalkToStation(startPoint.getX(), start.getY(), extractFirstStaionOnRoutePath(finishStation.getStationPlace()), graph, path);

                return;
            } else
            if ((start instanceof EndsStationPlaceVertex) && (finish instanceof PointVertex)) {
                EndsStationPlaceVertex startStation = (EndsStationPlaceVertex) start;
                PointVertex finishPoint = (PointVertex) finish;

                addWalkFromStation(extractFirstStaionOnRoutePath(startStation.getStationPlace()), finishPoint.getX(), finishPoint.getY(), graph, path);

                return;
            } else {
                throw new IllegalArgumentException("Can`t understatnd given path");
            }
        } else {
            throw new IllegalArgumentException("Unsuported edge type for two point path");
        }
    }

    /**
     * The choice depends only on the order in which the resolver returns route stations and their
     * stations on route paths; a null or empty result at either step throws.
     */
    private StationOnRoutePathDto extractFirstStaionOnRoutePath(StationPlaceDto stationPlace) {
        RoutingObjectResolver routingObjectResolver = routingService.getRoutingObjectResolver();
        RouteStationDto[] stations = routingObjectResolver.findRouteStationsByIds(stationPlace.getStations());
        if (stations == null || stations.length == 0) {
            throw new IllegalArgumentException("StationPlace is empty (no any RouteStation avaliable)");
        }
        StationOnRoutePathDto[] routePaths = routingObjectResolver.findStationsOnPathByIds(stations[0].getStationOnRoutePaths());
        if (routePaths == null || routePaths.length == 0) {
            throw new IllegalArgumentException("RouteStation is empty (no any StationOnRoutePath avaliable)");
        }
        return routePaths[0];
    }

    private boolean isValidPath(List<GraphVertex> path) {
        // A path needs at least one edge, so two vertices.
        return path != null && path.size() > 1;
    }
}
