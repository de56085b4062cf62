/*
 * Builds a small transit network in a PostgreSQL database through Hibernate, once for all tests,
 * then checks RoutingService answers and the station card against it. writeNetwork creates the
 * schema, runs the project's native SQL, and writes stops, routes and their line primitives. Their
 * geometries are inserted by native SQL with ids counted from 1. Each test reduces a RoutingAnswer
 * to one line of text with describe (total seconds, then each leg with its seconds and ends) and
 * compares it with the expected journey. Places are looked up by name through the same resolver
 * that RoutingService uses.
 */
package ru.cyneza.geo.services.routing2;

import static org.junit.Assert.assertEquals;

import com.googlecode.daosupport.DefaultPersistenceUnitInfo;
import com.vividsolutions.jts.geom.Coordinate;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.hibernate.Session;
import org.hibernate.ejb.HibernatePersistence;
import org.hibernate.jdbc.Work;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.cyneza.geo.models.geoobject.Country;
import ru.cyneza.geo.models.geoobject.GeoObject;
import ru.cyneza.geo.models.geoobject.GeoobjectType;
import ru.cyneza.geo.models.geoobject.Region;
import ru.cyneza.geo.models.geoobject.Town;
import ru.cyneza.geo.models.geoobject.TownType;
import ru.cyneza.geo.models.geoobject.building.Infrastructure;
import ru.cyneza.geo.models.routing2.RouteStation;
import ru.cyneza.geo.models.routing2.StationPlace;
import ru.cyneza.geo.models.routing2.TransportRoute;
import ru.cyneza.geo.models.routing2.TransportRoutePath;
import ru.cyneza.geo.models.routing2.TransportType;
import ru.cyneza.geo.models.routing2.TransportWay;
import ru.cyneza.geo.services.StationCardHelper;
import ru.cyneza.geo.services.routing2.legacy.DatabaseRoutingObjectResolver;
import ru.cyneza.geo.services.routing2.legacy.RoutingObjectResolver;
import ru.cyneza.geo.services.routing2.legacy.StationPlaceDto;
import ru.cyneza.geo.services.routing2.legacy.TransportRouteDto;

/**
 * A network in metres (scale 1), walking 1 m/s up to 400 m, transport 10 m/s, transfers 60 s:
 * bus 13 A(0,0) - B(1000,0); bus 2 B - C(2000,0); tram 5 C2(2000,300) - D(2000,1500) - E(2000,3000),
 * its second primitive drawn backwards; tram 1 B - Z(1000,-1000). C and C2 are 300 m apart.
 */
public class RoutingServiceTest {

    /**
     * These static fields are filled in writeNetwork and shared by all tests; the factory is
     * closed after the class.
     */
    private static EntityManagerFactory emf;
    private static RoutingObjectResolver resolver;
    private static RoutingService service;
    /**
     * Stop B is kept for the station card test, since bus 13, bus 2 and tram 1 all pass through
     * it.
     */
    private static RouteStation stopB;
    /**
     * Next id for rows of geometries; starting at 1 works because setup truncates that table.
     */
    private static long nextGeometryId = 1;

    /**
     * Seconds per leg: 1000 m at 10 m/s gives 100 for each bus leg, and the transfer at B takes
     * 60. The 300 m walk from C to C2 takes 300 at 1 m/s, and 2700 m of tram takes 270. Together
     * that is 830.
     */
    private static final String A_TO_E = "transport 100 A>B [bus 13]; transfer 60 B; transport 100 B>C [bus 2]; "
            + "walk 300 C>C2; transport 270 C2>E [tram 5]";

    @BeforeClass
    public static void writeNetwork() {
        DefaultPersistenceUnitInfo info = new DefaultPersistenceUnitInfo();
        info.setPersistenceUnitName("routing");
        // Only these entities are mapped, so the schema hbm2ddl creates covers just the routing
        // model and what it refers to.
        for (Class<?> entity : new Class<?>[]{GeoObject.class, GeoobjectType.class, Infrastructure.class, Town.class,
                TownType.class, Region.class, Country.class, RouteStation.class, StationPlace.class,
                TransportType.class, TransportRoute.class, TransportRoutePath.class, TransportWay.class}) {
            info.addManagedClassName(entity.getName());
        }
        info.addProperty("hibernate.connection.driver_class", "org.postgresql.Driver");
        // Connection settings come from system properties, with local defaults when they are
        // absent.
        info.addProperty("hibernate.connection.url",
                System.getProperty("routing.db.url", "jdbc:postgresql://127.0.0.1:5432/routing"));
        info.addProperty("hibernate.connection.username", System.getProperty("routing.db.user", "cyneza"));
        info.addProperty("hibernate.connection.password", System.getProperty("routing.db.password", "cyneza"));
        info.addProperty("hibernate.dialect", "org.hibernate.dialect.PostgreSQL82Dialect");
        // create-drop builds the tables when the factory starts and drops them when close() shuts
        // it down, so each run starts from an empty schema.
        info.addProperty("hibernate.hbm2ddl.auto", "create-drop");
        info.addProperty("hibernate.cache.use_second_level_cache", "false");
        emf = new HibernatePersistence().createContainerEntityManagerFactory(info, new HashMap<Object, Object>());

        EntityManager em = emf.createEntityManager();
        em.getTransaction().begin();
        // The \A delimiter makes Scanner return the whole resource as one string, which is then
        // executed in a single execute call.
        final String nativeSql = new Scanner(RoutingServiceTest.class.getResourceAsStream("/conf/native.sql"),
                StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        em.unwrap(Session.class).doWork(new Work() {
            public void execute(Connection connection) throws SQLException {
                try (Statement statement = connection.createStatement()) {
                    statement.execute(nativeSql);
                    // Truncating after native.sql empties both tables, so the ids geometry()
                    // counts from 1 don't collide with existing rows.
                    statement.execute("TRUNCATE geometries, routes_transportwayprimitive");
                }
            }
        });
        Town town = new Town();
        town.setName("Town");
        em.persist(town);
        // Sort priorities put bus (1) before tram (2) on the station card.
        TransportType bus = type(em, "bus", 1);
        TransportType tram = type(em, "tram", 2);
        RouteStation a = stop(em, "A", bus, 0, 0);
        stopB = stop(em, "B", bus, 1000, 0);
        RouteStation c = stop(em, "C", bus, 2000, 0);
        RouteStation c2 = stop(em, "C2", tram, 2000, 300);
        RouteStation d = stop(em, "D", tram, 2000, 1500);
        RouteStation e = stop(em, "E", tram, 2000, 3000);
        RouteStation z = stop(em, "Z", tram, 1000, -1000);
        path(em, town, bus, "13", a, "0 0, 1000 0", stopB, null);
        path(em, town, bus, "2", stopB, "1000 0, 2000 0", c, null);
        // Tram 5's second line is given from E to D, backwards to the direction of travel; the
        // place-to-place test checks that it comes out reversed.
        path(em, town, tram, "5", c2, "2000 300, 2000 1500", d, "2000 3000, 2000 1500", e, null);
        path(em, town, tram, "1", stopB, "1000 0, 1000 -1000", z, null);
        em.getTransaction().commit();
        em.close();

        // The example of the README.
        resolver = new DatabaseRoutingObjectResolver(emf);
        RoutingConfig config = new RoutingConfig(400, 1, 1, 10, (short) 60);
        service = new RoutingService(resolver, new DatabaseRoutingStateFactory(emf, resolver, config));
    }

    @AfterClass
    public static void close() {
        emf.close();
    }

    @Test
    public void pointToPointWalksRidesTransfersAndWalks() {
        // The walk from (0 300) to A takes 300 s and the walk from E to (2000 3200) takes 200 s;
        // with the 830 s of A_TO_E that makes 1330.
        assertEquals("1330: walk 300 (0 300)>A; " + A_TO_E + "; walk 200 E>(2000 3200)",
                describe(service.findRoute(0, 300, 2000, 3200)));
    }

    @Test
    public void pointToPlaceAndPlaceToPoint() {
        // A place at one end drops that end's walk: 300 + 830 = 1130 to E, and 830 + 200 = 1030
        // from A.
        assertEquals("1130: walk 300 (0 300)>A; " + A_TO_E, describe(service.findRoute(0, 300, place("E"))));
        assertEquals("1030: " + A_TO_E + "; walk 200 E>(2000 3200)", describe(service.findRoute(place("A"), 2000, 3200)));
    }

    @Test
    public void placeToPlaceFollowsThePathsAsDrawn() {
        RoutingAnswer answer = service.findRoute(place("A"), place("E"));
        // Place to place leaves only the rides, the transfer and the C to C2 walk: 830.
        assertEquals("830: " + A_TO_E, describe(answer));
        List<Coordinate> points = new ArrayList<Coordinate>();
        // Leg 4 is the tram ride C2>E. Joining its station segments lists D twice, as the end of
        // the first segment and the start of the second.
        for (AnswerStationPath stations : ((RoutingAnswerTransportPath) answer.getPaths().get(4)).getStations()) {
            points.addAll(stations.getPoints());
        }
        // The second segment runs from 1500 to 3000 although its line was stored from 3000 to
        // 1500, so the answer follows the travel direction.
        assertEquals("[(2000.0, 300.0, NaN), (2000.0, 1500.0, NaN), (2000.0, 1500.0, NaN), (2000.0, 3000.0, NaN)]",
                points.toString());
    }

    @Test
    public void placeToNextPlaceIsOneTransportLeg() {
        // One leg with no walk or transfer: 1000 m on bus 2 at 10 m/s.
        assertEquals("100: transport 100 B>C [bus 2]", describe(service.findRoute(place("B"), place("C"))));
    }

    @Test
    public void noRouteGivesAnEmptyAnswer() {
        // From E no route leads back to A in this network, so the answer is 0 seconds with no
        // legs.
        assertEquals("0: ", describe(service.findRoute(place("E"), place("A"))));
    }

    @Test
    public void stationCardGroupsRoutesByTypeInNumberOrder() {
        StringBuilder card = new StringBuilder();
        for (StationCardHelper.StationCardContent content : StationCardHelper.stationCardContent(stopB, resolver)) {
            card.append(content.getType().getName()).append(':');
            for (TransportRouteDto route : content.getRoutes()) {
                card.append(' ').append(route.getRouteNumber());
            }
            card.append("; ");
        }
        // Types come in sort-priority order, and bus routes read 2 then 13, numeric order, where
        // string order would put 13 first.
        assertEquals("bus: 2 13; tram: 1; ", card.toString());
    }

    private static StationPlaceDto place(String name) {
        EntityManager em = emf.createEntityManager();
        try {
            StationPlace place = (StationPlace) em.createQuery("from StationPlace where name = :name")
                    .setParameter("name", name).getSingleResult();
            // The entity is found by name through JPA, then read again as a DTO through the
            // resolver, which is the form findRoute takes.
            return resolver.findStationPlaceById(place.getId());
        } finally {
            em.close();
        }
    }

    private static String describe(RoutingAnswer answer) {
        StringBuilder result = new StringBuilder().append(answer.getTimeInSec()).append(": ");
        for (RoutingAnswerAbstractPath leg : answer.getPaths()) {
            // The header "n: " puts ':' second to last, so no separator goes before the first leg;
            // every later leg is preceded by "; ".
            if (result.charAt(result.length() - 2) != ':') {
                result.append("; ");
            }
            if (leg instanceof RoutingAnswerWalkPath) {
                RoutingAnswerWalkPath walk = (RoutingAnswerWalkPath) leg;
                result.append("walk ").append(leg.getTimeInSec()).append(' ')
                        .append(end(walk.getFrom(), walk.getFromCoordinate())).append('>')
                        .append(end(walk.getTo(), walk.getToCoordinate()));
            } else if (leg instanceof RoutingAnswerTransferPath) {
                result.append("transfer ").append(leg.getTimeInSec()).append(' ')
                        .append(((RoutingAnswerTransferPath) leg).getPlace().getName());
            } else {
                // Any leg that is neither a walk nor a transfer is treated as a ride. Several
                // route types would be written one after another inside the brackets.
                RoutingAnswerTransportPath ride = (RoutingAnswerTransportPath) leg;
                result.append("transport ").append(leg.getTimeInSec()).append(' ').append(ride.getStart().getName())
                        .append('>').append(ride.getFinish().getName()).append(" [");
                for (RoutingAnswerTransportPath.RouteByType byType : ride.getRoutes()) {
                    result.append(byType.getType().getName());
                    for (TransportRouteDto route : byType.getRoutes()) {
                        result.append(' ').append(route.getRouteNumber());
                    }
                }
                result.append(']');
            }
        }
        return result.toString();
    }

    private static String end(StationPlaceDto place, Coordinate coordinate) {
        // A walk end without a place is printed as its coordinates truncated to int, for example
        // (0 300).
        return place != null ? place.getName() : "(" + (int) coordinate.x + " " + (int) coordinate.y + ")";
    }

    private static TransportType type(EntityManager em, String name, int sortPriority) {
        TransportType type = new TransportType();
        type.setName(name);
        type.setTypeKey(name);
        type.setSortPriority(sortPriority);
        em.persist(type);
        return type;
    }

    private static RouteStation stop(EntityManager em, String name, TransportType type, double x, double y) {
        StationPlace place = new StationPlace();
        place.setName(name);
        em.persist(place);
        RouteStation station = new RouteStation();
        station.setStationPlace(place);
        station.setTransportType(type);
        // Each stop's point goes into geometries under its own id, and the station refers to it by
        // that id.
        station.setGeometryId(geometry(em, "POINT(" + x + " " + y + ")"));
        em.persist(station);
        return station;
    }

    private static Long geometry(EntityManager em, String wkt) {
        long id = nextGeometryId++;
        em.createNativeQuery("INSERT INTO geometries (id, geometry) VALUES (:id, ST_GeomFromText(:wkt, 3395))")
                .setParameter("id", id).setParameter("wkt", wkt).executeUpdate();
        return id;
    }

    /**
     * ways: pairs of a station (or null) and the line of the way's primitive (or null).
     */
    private static void path(EntityManager em, Town town, TransportType type, String number, Object... ways) {
        TransportRoute route = new TransportRoute();
        route.setTown(town);
        route.setTransportType(type);
        route.setRouteNumber(number);
        em.persist(route);
        TransportRoutePath path = new TransportRoutePath();
        path.setTransportRoute(route);
        em.persist(path);
        // Arguments are read in pairs, a station then a line. Every call ends with a null line,
        // since no primitive follows the final stop.
        for (int i = 0; i < ways.length; i += 2) {
            TransportWay way = new TransportWay();
            way.setTransportRoutePath(path);
            way.setRouteStation((RouteStation) ways[i]);
            // orderRate is the pair's index i, so it runs 0, 2, 4 and keeps the ways in the order
            // given.
            way.setOrderRate(i);
            if (ways[i + 1] != null) {
                Long primitive = geometry(em, "LINESTRING(" + ways[i + 1] + ")");
                // The primitive row reuses the geometry id both as its own id and as its
                // geometry_id.
                em.createNativeQuery("INSERT INTO routes_transportwayprimitive (id, geometry_id) VALUES (:id, :id)")
                        .setParameter("id", primitive).executeUpdate();
                way.setTransportWayPrimitive(primitive);
            }
            em.persist(way);
        }
    }
}
