/*
 * Answers the RoutingObjectResolver lookups from the database: entities come through
 * EntityManager.find and JPQL queries, and geometries come through native SQL that returns WKB,
 * decoded with JTS. At the centre is loadRoutePath, which joins a path's way primitives into one
 * LineString and lays its stations along it with their offsets. findRoutePathByGeometryId,
 * findStationsOnPathByTransportRoutePathId and findStationsOnPathByIds all go through it. Every
 * public method opens its own EntityManager and closes it in finally, so calls share no state and
 * return DTOs built from plain values.
 */
package ru.cyneza.geo.services.routing2.legacy;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import ru.cyneza.geo.models.routing2.RouteStation;
import ru.cyneza.geo.models.routing2.StationPlace;
import ru.cyneza.geo.models.routing2.TransportRoute;
import ru.cyneza.geo.models.routing2.TransportRoutePath;
import ru.cyneza.geo.models.routing2.TransportType;
import ru.cyneza.geo.models.routing2.TransportWay;
import ru.cyneza.geo.utils.GisUtils;

/**
 * Reads the routing objects from the routing tables, one EntityManager per call.
 * <ul>
 * <li>A station on a route path is a TransportWay that has a RouteStation; its id is the way's id.
 * The station stands at the start of its way's primitive, so its offset is the path length up to
 * there (a way with a station and no primitive marks a station at the end of the ways before it).</li>
 * <li>A route path's geometry is the lines of its ways' primitives (routes_transportwayprimitive
 * to geometries) joined in orderRate order, each turned to go on from where the previous one
 * ends. It is looked up by the path id, which is therefore also the route path geometry id.</li>
 * <li>A route station's geometry id is a geometries row holding its point.</li>
 * </ul>
 * Lookups by id skip ids that are not found.
 */
public class DatabaseRoutingObjectResolver implements RoutingObjectResolver {

    /**
     * Shared by all calls; used only to build the joined path lines.
     */
    private static final GeometryFactory GEOMETRY_FACTORY = new GeometryFactory();

    private final EntityManagerFactory entityManagerFactory;

    public DatabaseRoutingObjectResolver(EntityManagerFactory entityManagerFactory) {
        this.entityManagerFactory = entityManagerFactory;
    }

    public LineString findRoutePathByGeometryId(Long geometryId) {
        EntityManager entityManager = entityManagerFactory.createEntityManager();
        try {
            // Builds the whole path, stations included, and keeps only the line. The result is
            // null when the path is unknown or its ways give fewer than two distinct points.
            RoutePath path = loadRoutePath(entityManager, geometryId);
            return path == null ? null : path.geometry;
        } finally {
            entityManager.close();
        }
    }

    public Point findRouteStationByGeometryId(Long geometryId) {
        EntityManager entityManager = entityManagerFactory.createEntityManager();
        try {
            Geometry geometry = readGeometry(entityManager,
                    "SELECT ST_AsBinary(g.geometry) FROM geometries g WHERE g.id = :id", geometryId);
            // The centroid of a point is that point; a row holding another shape gives its
            // centroid. The result is null when the row or its geometry is missing.
            return geometry == null ? null : geometry.getCentroid();
        } finally {
            entityManager.close();
        }
    }

    public StationPlaceDto findStationPlaceById(Long id) {
        EntityManager entityManager = entityManagerFactory.createEntityManager();
        try {
            StationPlace place = entityManager.find(StationPlace.class, id);
            if (place == null) {
                return null;
            }
            // Ids of the route stations placed at this station place, in ascending order so the
            // array is the same between calls; a place with none gets an empty array.
            List<?> stations = entityManager
                    .createQuery("select s.id from RouteStation s where s.stationPlace.id = :id order by s.id")
                    .setParameter("id", id).getResultList();
            return new StationPlaceDtoImpl(place.getId(), place.getName(), stations.toArray(new Long[stations.size()]));
        } finally {
            entityManager.close();
        }
    }

    public StationOnRoutePathDto findStationOnRoutePathById(Long id) {
        // The array is empty when the way is not found, has no route station or belongs to no
        // route path; otherwise the first element is taken.
        StationOnRoutePathDto[] found = findStationsOnPathByIds(new Long[]{id});
        return found.length > 0 ? found[0] : null;
    }

    public TransportRouteDto findTransportRouteById(Long id) {
        EntityManager entityManager = entityManagerFactory.createEntityManager();
        try {
            TransportRoute route = entityManager.find(TransportRoute.class, id);
            if (route == null) {
                return null;
            }
            // Each call builds a new type DTO; equality by id makes those copies compare equal.
            TransportType type = route.getTransportType();
            return new TransportRouteDtoImpl(route.getId(), route.getRouteNumber(),
                    new TransportTypeDtoImpl(type.getId(), type.getSortPriority(), type.getTypeKey(), type.getName()));
        } finally {
            entityManager.close();
        }
    }

    /**
     * The path's stations in offset order, or none when the path is not found.
     */
    public StationOnRoutePathDto[] findStationsOnPathByTransportRoutePathId(Long transportRoutePathId) {
        EntityManager entityManager = entityManagerFactory.createEntityManager();
        try {
            RoutePath path = loadRoutePath(entityManager, transportRoutePathId);
            if (path == null) {
                return new StationOnRoutePathDto[0];
            }
            // Stations come in the ways' orderRate-then-id order, the same order in which their
            // offsets were summed.
            return path.stations.toArray(new StationOnRoutePathDto[path.stations.size()]);
        } finally {
            entityManager.close();
        }
    }

    /**
     * The stations in the order of the ids given.
     */
    public StationOnRoutePathDto[] findStationsOnPathByIds(Long[] ids) {
        EntityManager entityManager = entityManagerFactory.createEntityManager();
        try {
            // Cache for this call only, so several ids on one path load and join that path just
            // once.
            Map<Long, RoutePath> paths = new HashMap<Long, RoutePath>();
            List<StationOnRoutePathDto> result = new ArrayList<StationOnRoutePathDto>();
            for (Long id : ids) {
                TransportWay way = entityManager.find(TransportWay.class, id);
                // Ids that are not ways, ways without a station and ways outside any path are
                // skipped, so the result can be shorter than ids.
                if (way == null || way.getRouteStation() == null || way.getTransportRoutePath() == null) {
                    continue;
                }
                Long pathId = way.getTransportRoutePath().getId();
                RoutePath path = paths.get(pathId);
                if (path == null) {
                    path = loadRoutePath(entityManager, pathId);
                    paths.put(pathId, path);
                }
                // Each way adds at most one station to its path, so this adds at most one entry
                // per id; a duplicate id in ids is added again.
                for (StationOnRoutePathDto station : path.stations) {
                    if (station.getId().equals(id)) {
                        result.add(station);
                    }
                }
            }
            return result.toArray(new StationOnRoutePathDto[result.size()]);
        } finally {
            entityManager.close();
        }
    }

    /**
     * The route stations in the order of the ids given, each with its stations on route paths.
     */
    public RouteStationDto[] findRouteStationsByIds(Long[] ids) {
        EntityManager entityManager = entityManagerFactory.createEntityManager();
        try {
            List<RouteStationDto> result = new ArrayList<RouteStationDto>();
            for (Long id : ids) {
                // Unknown route station ids are skipped, so the array may be shorter than ids and
                // its indexes need not line up with them.
                RouteStation station = entityManager.find(RouteStation.class, id);
                if (station == null) {
                    continue;
                }
                // The ways that carry this route station are its stations on route paths; their
                // ids, in ascending order, are the station-on-path ids.
                List<?> ways = entityManager
                        .createQuery("select w.id from TransportWay w where w.routeStation.id = :id order by w.id")
                        .setParameter("id", id).getResultList();
                // The DTO carries only the geometry id and the way ids, not the route station's
                // own id.
                result.add(new RouteStationDtoImpl(station.getGeometryId(), ways.toArray(new Long[ways.size()])));
            }
            return result.toArray(new RouteStationDto[result.size()]);
        } finally {
            entityManager.close();
        }
    }

    /**
     * Working result of loadRoutePath: the joined line, which may be null, and the stations in way
     * order.
     */
    private static class RoutePath {
        private LineString geometry;
        private final List<StationOnRoutePathDto> stations = new ArrayList<StationOnRoutePathDto>();
    }

    /**
     * Joins the path's way primitives into one line and places its stations on it, or returns null
     * when the path is not found. The geometry stays null when the ways have fewer than two points.
     */
    private RoutePath loadRoutePath(EntityManager entityManager, Long pathId) {
        TransportRoutePath routePath = entityManager.find(TransportRoutePath.class, pathId);
        if (routePath == null) {
            return null;
        }
        // Null when the path has no route, in which case each station DTO gets a null route id.
        Long routeId = routePath.getTransportRoute() == null ? null : routePath.getTransportRoute().getId();
        // Sorting by id after orderRate puts ways with equal orderRate in a fixed order.
        @SuppressWarnings("unchecked")
        List<TransportWay> ways = entityManager
                .createQuery("from TransportWay w where w.transportRoutePath.id = :id order by w.orderRate, w.id")
                .setParameter("id", pathId).getResultList();

        // One slot per way, null when the way has no primitive or its geometry is empty, so index
        // i in pieces matches way i in the loop below.
        List<Coordinate[]> pieces = new ArrayList<Coordinate[]>();
        for (TransportWay way : ways) {
            Coordinate[] piece = null;
            if (way.getTransportWayPrimitive() != null) {
                Geometry geometry = readGeometry(entityManager,
                        "SELECT ST_AsBinary(g.geometry) FROM routes_transportwayprimitive p"
                                + " JOIN geometries g ON g.id = p.geometry_id WHERE p.id = :id",
                        way.getTransportWayPrimitive());
                // getCoordinates gives the points in drawing order; orientPieces may reverse this
                // array in place.
                if (geometry != null && geometry.getNumPoints() > 0) {
                    piece = geometry.getCoordinates();
                }
            }
            pieces.add(piece);
        }
        // Must run before the loop below, because offsets are measured along the turned pieces.
        orientPieces(pieces);

        RoutePath result = new RoutePath();
        List<Coordinate> coordinates = new ArrayList<Coordinate>();
        double length = 0;
        // Example: way 1 has primitive A to B of length 100; way 2 has a station and primitive B
        // to C of length 50; way 3 has a station and no primitive. A adds 0 and B adds 100. Way 2
        // repeats B, gets offset 100, and C brings the length to 150. Way 3 gets offset 150.
        for (int i = 0; i < ways.size(); i++) {
            TransportWay way = ways.get(i);
            Coordinate[] piece = pieces.get(i);
            if (piece != null) {
                // Only the first point is added before the station is recorded, so the offset is
                // the length up to the start of this way's primitive, including any gap from the
                // previous piece's end.
                length += append(coordinates, piece[0]);
            }
            RouteStation station = way.getRouteStation();
            if (station != null) {
                // A route station with no station place gives a null place id.
                result.stations.add(new StationOnRoutePathDtoImpl(way.getId(), length, station.getGeometryId(),
                        pathId, pathId,
                        station.getStationPlace() == null ? null : station.getStationPlace().getId(), routeId));
            }
            if (piece != null) {
                for (int j = 1; j < piece.length; j++) {
                    length += append(coordinates, piece[j]);
                }
            }
        }
        // A LineString needs at least two points, so collecting zero or one point leaves geometry
        // null.
        if (coordinates.size() > 1) {
            result.geometry = GEOMETRY_FACTORY.createLineString(coordinates.toArray(new Coordinate[coordinates.size()]));
        }
        return result;
    }

    /**
     * Adds the coordinate unless it repeats the last one, and returns the length added.
     */
    private static double append(List<Coordinate> coordinates, Coordinate coordinate) {
        // The first point starts the line and adds no length.
        if (coordinates.isEmpty()) {
            coordinates.add(coordinate);
            return 0;
        }
        Coordinate last = coordinates.get(coordinates.size() - 1);
        // equals2D compares x and y only, so an end point shared by one piece and the start of the
        // next is stored once.
        if (last.equals2D(coordinate)) {
            return 0;
        }
        coordinates.add(coordinate);
        // The length added is the GisUtils.getDistance from the previous point; loadRoutePath sums
        // these values into the offsets.
        return GisUtils.getDistance(last, coordinate);
    }

    /**
     * A primitive may be drawn against the direction of travel. Each piece is reversed when its
     * last point lies nearer the end of the previous piece than its first point does; the first
     * piece is turned towards the piece after it.
     */
    private static void orientPieces(List<Coordinate[]> pieces) {
        // end is the last point of the previous non-null piece after it has been turned; null
        // pieces are skipped and leave end unchanged.
        Coordinate end = null;
        for (int i = 0; i < pieces.size(); i++) {
            Coordinate[] piece = pieces.get(i);
            if (piece == null) {
                continue;
            }
            // Example: the first piece runs B to A and the next piece starts at B. nearest(B) is 0
            // and nearest(A) is larger, so the first piece turns to A to B and end becomes B.
            if (end == null) {
                Coordinate[] next = null;
                // Finds the next non-null piece; when there is none, a lone piece keeps its drawn
                // direction.
                for (int j = i + 1; j < pieces.size() && next == null; j++) {
                    next = pieces.get(j);
                }
                if (next != null && nearest(piece[0], next) < nearest(piece[piece.length - 1], next)) {
                    reverse(piece);
                }
            } else if (GisUtils.getDistance(end, piece[piece.length - 1]) < GisUtils.getDistance(end, piece[0])) {
                // Example: end is B and the piece runs C to B. B is nearer the piece's last point,
                // so the piece turns to B to C.
                reverse(piece);
            }
            // Taken after any reversal, so the next piece is compared with the actual end of
            // travel so far.
            end = piece[piece.length - 1];
        }
    }

    /**
     * Distance from the point to the nearer of the piece's two ends.
     */
    private static double nearest(Coordinate coordinate, Coordinate[] piece) {
        return Math.min(GisUtils.getDistance(coordinate, piece[0]), GisUtils.getDistance(coordinate, piece[piece.length - 1]));
    }

    private static void reverse(Coordinate[] piece) {
        // Swaps from both ends towards the middle, in place; the pieces list keeps the same array,
        // so the caller sees the turned piece.
        for (int i = 0, j = piece.length - 1; i < j; i++, j--) {
            Coordinate tmp = piece[i];
            piece[i] = piece[j];
            piece[j] = tmp;
        }
    }

    private static Geometry readGeometry(EntityManager entityManager, String sql, Long id) {
        // The query must select a single WKB column. Only the first row is read, and no row or an
        // SQL null gives null.
        List<?> rows = entityManager.createNativeQuery(sql).setParameter("id", id).getResultList();
        if (rows.isEmpty() || rows.get(0) == null) {
            return null;
        }
        try {
            return new WKBReader().read((byte[]) rows.get(0));
        } catch (ParseException e) {
            // WKB that cannot be decoded becomes an unchecked exception naming the id, which ends
            // the whole lookup.
            throw new IllegalStateException("Bad geometry " + id, e);
        }
    }

    private static class StationPlaceDtoImpl implements StationPlaceDto {
        private final Long id;
        private final String name;
        private final Long[] stations;

        StationPlaceDtoImpl(Long id, String name, Long[] stations) {
            this.id = id;
            this.name = name;
            this.stations = stations;
        }

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Long[] getStations() {
            return stations;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private static class RouteStationDtoImpl implements RouteStationDto {
        private final Long geometryId;
        private final Long[] stationOnRoutePaths;

        RouteStationDtoImpl(Long geometryId, Long[] stationOnRoutePaths) {
            this.geometryId = geometryId;
            this.stationOnRoutePaths = stationOnRoutePaths;
        }

        public Long getGeometryId() {
            return geometryId;
        }

        public Long[] getStationOnRoutePaths() {
            return stationOnRoutePaths;
        }
    }

    private static class StationOnRoutePathDtoImpl implements StationOnRoutePathDto {
        private final Long id;
        /**
         * Distance along the joined path line from its first point to the start of the station's
         * way, as summed by loadRoutePath.
         */
        private final double offset;
        private final Long stationGeometryId;
        private final Long routePathId;
        /**
         * Always equal to routePathId in this class.
         */
        private final Long routePathGeometryId;
        private final Long stationPlaceId;
        private final Long transportRouteId;

        StationOnRoutePathDtoImpl(Long id, double offset, Long stationGeometryId, Long routePathId,
                                  Long routePathGeometryId, Long stationPlaceId, Long transportRouteId) {
            this.id = id;
            this.offset = offset;
            this.stationGeometryId = stationGeometryId;
            this.routePathId = routePathId;
            this.routePathGeometryId = routePathGeometryId;
            this.stationPlaceId = stationPlaceId;
            this.transportRouteId = transportRouteId;
        }

        public Long getId() {
            return id;
        }

        public double getOffset() {
            return offset;
        }

        public Long getStationGeometryId() {
            return stationGeometryId;
        }

        public Long getRoutePathId() {
            return routePathId;
        }

        public Long getRoutePathGeometryId() {
            return routePathGeometryId;
        }

        public Long getStationPlaceId() {
            return stationPlaceId;
        }

        public Long getTransportRouteId() {
            return transportRouteId;
        }
    }

    /**
     * Equal by id: routes are collected in sets and grouped by type.
     */
    private static class TransportRouteDtoImpl implements TransportRouteDto {
        private final Long id;
        private final String routeNumber;
        private final TransportTypeDto transportType;

        TransportRouteDtoImpl(Long id, String routeNumber, TransportTypeDto transportType) {
            this.id = id;
            this.routeNumber = routeNumber;
            this.transportType = transportType;
        }

        public TransportTypeDto getTransportTypeDto() {
            return transportType;
        }

        public String getRouteNumber() {
            return routeNumber;
        }

        public Long getId() {
            return id;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof TransportRouteDtoImpl && id.equals(((TransportRouteDtoImpl) obj).id);
        }

        @Override
        public int hashCode() {
            // Hashes by id to agree with equals, so copies built by separate calls fall into one
            // HashSet entry.
            return id.hashCode();
        }
    }

    /**
     * Equal by id: the routes of a leg or a station card are grouped by type in a map.
     */
    private static class TransportTypeDtoImpl implements TransportTypeDto {
        private final Long id;
        private final int sortPriority;
        private final String typeKey;
        private final String name;

        TransportTypeDtoImpl(Long id, int sortPriority, String typeKey, String name) {
            this.id = id;
            this.sortPriority = sortPriority;
            this.typeKey = typeKey;
            this.name = name;
        }

        public Long getId() {
            return id;
        }

        public int getSortPriority() {
            return sortPriority;
        }

        public String getTypeKey() {
            return typeKey;
        }

        public String getName() {
            return name;
        }

        @Override
        public boolean equals(Object obj) {
            // Equality ignores name, priority and key, so two type DTOs for one id match even when
            // built by different calls.
            return obj instanceof TransportTypeDtoImpl && id.equals(((TransportTypeDtoImpl) obj).id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }
    }
}
