/*
 * Provides the routing state, building the transport graph lazily and keeping it for the object's
 * life. buildState walks the stations of every route path in order, making vertices and transport
 * edges. It then adds transfer edges inside each station place and walk edges between nearby
 * stations of different places, using three maps filled in the first pass. Weights come from
 * RoutingService's distance and time helpers, with the speeds and limits of RoutingConfig.
 */
package ru.cyneza.geo.services.routing2;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.cyneza.geo.services.routing2.legacy.RoutingObjectResolver;
import ru.cyneza.geo.services.routing2.legacy.StationOnRoutePathDto;
import ru.cyneza.geo.utils.GisUtils;

/**
 * Builds the transport graph once, on the first getState call, from every TransportRoutePath in
 * the database:
 * <ul>
 * <li>a StationVertex per station on a route path, at the station's point on that path;</li>
 * <li>TRANSPORT edges between consecutive stations of a path, timed at the transport speed;</li>
 * <li>TRANSFER edges both ways between stations of the same station place, of the transfer time;</li>
 * <li>WALK edges both ways between stations of different places within the walk distance.</li>
 * </ul>
 */
public class DatabaseRoutingStateFactory implements RoutingStateFactory {

    private static Logger logger = LoggerFactory.getLogger(DatabaseRoutingStateFactory.class);

    private final EntityManagerFactory entityManagerFactory;
    private final RoutingObjectResolver resolver;
    private final RoutingConfig config;

    /**
     * Null until the first getState call; once a build succeeds it is not replaced.
     */
    private RoutingServiceState state;

    public DatabaseRoutingStateFactory(EntityManagerFactory entityManagerFactory, RoutingObjectResolver resolver,
                                       RoutingConfig config) {
        this.entityManagerFactory = entityManagerFactory;
        this.resolver = resolver;
        this.config = config;
    }

    /**
     * synchronized, so concurrent first calls build only one graph. If buildState throws, state
     * stays null and the next call tries again.
     */
    public synchronized RoutingServiceState getState() {
        if (state == null) {
            state = buildState();
        }
        return state;
    }

    private RoutingServiceState buildState() {
        TransportSystemGraph graph = new TransportSystemGraph();
        // Maps each station-on-path id to its vertex, and is handed to the resulting state.
        Map<Long, GraphVertex> stationOnPathToVertex = new HashMap<Long, GraphVertex>();
        // Linked maps keep the order in which places and vertices are first seen, so edges are
        // added in the same order on every build.
        Map<Long, List<StationVertex>> placeToVertices = new LinkedHashMap<Long, List<StationVertex>>();
        Map<StationVertex, Long> vertexToPlace = new LinkedHashMap<StationVertex, Long>();

        for (Long pathId : findRoutePathIds()) {
            // Reset for each path, so no transport edge joins the last station of one path to the
            // first station of the next.
            StationVertex prevVertex = null;
            double prevOffset = 0;
            for (StationOnRoutePathDto station : resolver.findStationsOnPathByTransportRoutePathId(pathId)) {
                Coordinate coordinate = RoutingService.getStationCoordinateOnPathStatic(resolver, station);
                if (coordinate == null) {
                    logger.warn("Station on path " + station.getId() + " lies off its path, skipped");
                    // A skipped station leaves prevVertex as it was, so the next edge spans both
                    // gaps. For example, with offsets 0, 400 (skipped) and 900, a single edge
                    // covers 900 offset units.
                    continue;
                }
                StationVertex vertex = new StationVertex(station.getId(), coordinate.x, coordinate.y);
                graph.addVertex(vertex);
                stationOnPathToVertex.put(station.getId(), vertex);
                // A null place id is grouped here like any other place id; the transfer pass then
                // skips that group.
                List<StationVertex> placeVertices = placeToVertices.get(station.getStationPlaceId());
                if (placeVertices == null) {
                    placeVertices = new ArrayList<StationVertex>();
                    placeToVertices.put(station.getStationPlaceId(), placeVertices);
                }
                placeVertices.add(vertex);
                vertexToPlace.put(vertex, station.getStationPlaceId());

                if (prevVertex != null) {
                    // The difference in offset along the path is converted by toMeters, and the
                    // time is then computed at the transport speed.
                    double meters = RoutingService.toMeters(config, station.getOffset() - prevOffset);
                    graph.addEdge(prevVertex, vertex, edge(GraphEdgeState.Type.TRANSPORT,
                            RoutingService.calcTime(config.getTransportSpeed(), meters), pathId));
                }
                prevVertex = vertex;
                prevOffset = station.getOffset();
            }
        }

        for (Map.Entry<Long, List<StationVertex>> place : placeToVertices.entrySet()) {
            if (place.getKey() == null) {
                continue;
            }
            List<StationVertex> placeVertices = place.getValue();
            // Every ordered pair gets its own edge, so a place with 3 stations gets 6 transfer
            // edges.
            for (StationVertex from : placeVertices) {
                for (StationVertex to : placeVertices) {
                    if (from != to) {
                        graph.addEdge(from, to, edge(GraphEdgeState.Type.TRANSFER, config.getTransferTime(), null));
                    }
                }
            }
        }

        // Every ordered pair of vertices is tested, giving n·(n−1) distance checks. Pairs that
        // share a non-null place are left to the transfer edges, while vertices with no place may
        // walk to any other vertex within range.
        List<StationVertex> vertices = new ArrayList<StationVertex>(vertexToPlace.keySet());
        for (StationVertex from : vertices) {
            for (StationVertex to : vertices) {
                Long fromPlace = vertexToPlace.get(from);
                if (from == to || (fromPlace != null && fromPlace.equals(vertexToPlace.get(to)))) {
                    continue;
                }
                double meters = RoutingService.toMeters(config,
                        GisUtils.getDistance(from.getX(), from.getY(), to.getX(), to.getY()));
                // compare(...) <= 0 keeps a pair that lies exactly at the maximum walk distance.
                if (Double.compare(meters, config.getMaxWalkDistance()) <= 0) {
                    graph.addEdge(from, to, edge(GraphEdgeState.Type.WALK,
                            RoutingService.calcTime(config.getWalkSpeed(), meters), null));
                }
            }
        }
        logger.info("Routing graph built: " + stationOnPathToVertex.size() + " stations on paths");
        return new RoutingServiceState(graph, config, stationOnPathToVertex);
    }

    /**
     * One edge state is made per edge. transportPathId is set only for transport edges and is null
     * for transfer and walk edges.
     */
    private static GraphEdgeState edge(GraphEdgeState.Type type, short weight, Long transportPathId) {
        GraphEdgeState edge = new GraphEdgeState();
        edge.setType(type);
        edge.setWeight(weight);
        edge.setTransportPathId(transportPathId);
        return edge;
    }

    /**
     * A short-lived EntityManager serves just this id query and is closed even when the query
     * fails. The ids come back in ascending order, which fixes the build order.
     */
    @SuppressWarnings("unchecked")
    private List<Long> findRoutePathIds() {
        EntityManager entityManager = entityManagerFactory.createEntityManager();
        try {
            return entityManager.createQuery("select p.id from TransportRoutePath p order by p.id").getResultList();
        } finally {
            entityManager.close();
        }
    }
}
