/*
 * Starts one update server for the whole class on a free loopback port, adds a Broken service
 * whose reply Hessian cannot write, and calls the services through Hessian proxies that client
 * builds for each call. Tests write their rows with store, through the server's own
 * EntityManagerFactory. store records each entity in rows, and stop deletes them in reverse order
 * before it shuts the server down. Each layer call wraps its request in a TagDocument with the
 * authentication key first and reads a TagDocument reply. The layer tests call in the order a
 * desktop client would: commit, list, fetch, rights, then delete.
 */
package ru.cyneza.geo.update.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.caucho.hessian.client.HessianProxyFactory;
import com.caucho.hessian.io.HessianServiceException;
import com.googlecode.daosupport.models.EntityBean;

import java.awt.Color;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.cyneza.connection.AuthenticationKey;
import ru.cyneza.container.VersioningContainer;
import ru.cyneza.geo.geom.Geometry;
import ru.cyneza.geo.geom.feature.Feature;
import ru.cyneza.geo.layers.DesktopGDContainer;
import ru.cyneza.geo.layers.DesktopStyle;
import ru.cyneza.geo.layers.DesktopStyleContainer;
import ru.cyneza.geo.models.BranchStatistic;
import ru.cyneza.geo.models.Employee;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.Person;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.User;
import ru.cyneza.geo.models.contact.Contact;
import ru.cyneza.geo.models.contact.PSTNPhoneContact;
import ru.cyneza.geo.models.contact.WebPageContact;
import ru.cyneza.geo.models.geoobject.Town;
import ru.cyneza.geo.models.geoobject.building.Building;
import ru.cyneza.geo.models.layers.GeometryContainerDescriptor;
import ru.cyneza.geo.models.layers.LayerDescriptor;
import ru.cyneza.geo.models.layers.context.LayerContext;
import ru.cyneza.geo.models.layers.context.LayerGroupContext;
import ru.cyneza.geo.models.layers.context.LayersContext;
import ru.cyneza.geo.models.organization.BranchesStatisticService;
import ru.cyneza.geo.update.server.layers.TagDocument;
import ru.cyneza.plugin.WeatherServiceV2;
import ru.cyneza.plugin.layerservice.LayerService;
import ru.cyneza.plugin.weather.Forecast;

/**
 * The update server as UpdateServer.create starts it on 127.0.0.1, called through Hessian
 * clients. Rows the tests need are written through the server's own registry and removed at the
 * end.
 */
public class UpdateServerTest {
    /**
     * Shared by all tests. It is created with port 0 in start, and the port it actually bound is
     * read back with getPort.
     */
    private static UpdateServer server;
    /**
     * Base address ending in a slash; client appends the interface's simple name to it, e.g.
     * .../WeatherServiceV2.
     */
    private static String url;
    /**
     * Comes from the server's registry, so rows written here are in the same database the services
     * read.
     */
    private static EntityManagerFactory emf;
    /**
     * Every entity store persisted, in persist order. stop walks it backwards, so rows that refer
     * to earlier ones are removed before the rows they refer to.
     */
    private static final List<Object> rows = new ArrayList<Object>();

    /** What a client built against another version of the service would call. */
    public interface WeatherServiceV3 {
        /**
         * The service at WeatherServiceV2 has no such method, so calling it through that address
         * makes the server answer with a NoSuchMethodException fault.
         */
        Forecast getForecastForDays(Long cityId, Integer days);
    }

    /**
     * start registers an implementation that returns Unwritable, so the test can see how the
     * server reports a reply it cannot serialize.
     */
    public interface Broken {
        Object get();
    }

    /** Hessian writes only Serializable classes. */
    static class Unwritable {
    }

    /**
     * The smallest serializable Feature: its attributes hold an id and a name. layer puts one on
     * each point, and the tests read the id back to see which features a commit kept.
     */
    public static class TestFeature implements Feature {
        private static final long serialVersionUID = 1L;
        private final HashMap<String, Object> attributes = new HashMap<String, Object>();

        TestFeature(long id, String name) {
            attributes.put("id", id);
            attributes.put("name", name);
        }

        /**
         * Hands out the map itself, not a copy.
         */
        public Map<String, Object> getAttributes() {
            return attributes;
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the server bind any free port.
        server = UpdateServer.create("127.0.0.1", 0);
        server.addService(new Broken() {
            public Object get() {
                return new Unwritable();
            }
        }, Broken.class);
        server.start();
        url = "http://127.0.0.1:" + server.getPort() + "/";
        emf = server.getRegistry().getService(EntityManagerFactory.class);
    }

    @AfterClass
    public static void stop() throws Exception {
        EntityManager em = emf.createEntityManager();
        em.getTransaction().begin();
        // Backwards because store appends in persist order. Later rows may reference earlier ones,
        // so removing them first keeps the deletes from breaking references.
        for (int i = rows.size() - 1; i >= 0; i--) {
            // Each row is reloaded by class and id in this EntityManager, because the stored
            // instances were attached to EntityManagers that are now closed. A row that is no
            // longer present comes back null and is skipped.
            Object row = em.find(rows.get(i).getClass(), ((EntityBean<?>) rows.get(i)).getId());
            if (row != null) {
                em.remove(row);
            }
        }
        em.getTransaction().commit();
        em.close();
        // Stopped last, because the EntityManagerFactory used above belongs to the server.
        server.stop();
    }

    /**
     * Builds a Hessian proxy for api at url plus the interface's simple name. hessian2Request
     * picks whether requests are encoded as Hessian 2 or Hessian 1.
     */
    private static <T> T client(Class<T> api, boolean hessian2Request) throws Exception {
        HessianProxyFactory factory = new HessianProxyFactory();
        factory.setHessian2Request(hessian2Request);
        return api.cast(factory.create(api, url + api.getSimpleName()));
    }

    /**
     * Persists the entities in one transaction in the order given, so callers must pass referenced
     * rows before the rows that point at them. Each one is also recorded for removal in stop.
     */
    private static void store(Object... entities) {
        EntityManager em = emf.createEntityManager();
        em.getTransaction().begin();
        for (Object entity : entities) {
            em.persist(entity);
            rows.add(entity);
        }
        em.getTransaction().commit();
        em.close();
    }

    @Test
    public void forecastForACityWithHessian1And2Calls() throws Exception {
        // The same call is made once with a Hessian 1 request and once with a Hessian 2 request;
        // both must give an equal result.
        for (boolean hessian2 : new boolean[] {false, true}) {
            Forecast forecast = client(WeatherServiceV2.class, hessian2).getForecast(WeatherServiceV2.NOVOKUZNETSK_ID);
            assertEquals(WeatherServiceV2.NOVOKUZNETSK_ID, forecast.getCityId());
            assertTrue(forecast.getTemperatureMin() <= forecast.getTemperatureMax());
            Calendar day = Calendar.getInstance();
            day.setTime(forecast.getDate());
            // The forecast's date must fall on today's day of the year in the default time zone.
            assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), day.get(Calendar.DAY_OF_YEAR));
        }
    }

    @Test
    public void unknownMethodIsAFaultAndARequestWithoutACallAnError() throws Exception {
        // A WeatherServiceV3 proxy pointed at the WeatherServiceV2 endpoint, so the method name it
        // sends is one the server lacks.
        WeatherServiceV3 v3 = (WeatherServiceV3) new HessianProxyFactory().create(WeatherServiceV3.class,
                url + "WeatherServiceV2");
        assertEquals("NoSuchMethodException", faultCode(() -> v3.getForecastForDays(3L, 5)));
        // A plain GET carries no Hessian call; the server answers it with HTTP 500 instead of a
        // fault.
        assertEquals(500, ((HttpURLConnection) new URL(url + "WeatherServiceV2").openConnection()).getResponseCode());
    }

    @Test
    public void replyThatCannotBeWrittenIsAFault() throws Exception {
        Broken broken = client(Broken.class, false);
        // Unwritable is not Serializable, so the server fails while writing the reply and sends a
        // ServiceException fault in its place.
        assertEquals("ServiceException", faultCode(() -> broken.get()));
    }

    /**
     * Runs call and returns the code of the first HessianServiceException in the cause chain of
     * whatever it threw. The chain is walked because the proxy can wrap the fault. Any other
     * failure becomes an AssertionError, and a call that returns normally fails the test.
     */
    private static String faultCode(Runnable call) {
        try {
            call.run();
        } catch (Throwable e) {
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof HessianServiceException) {
                    return ((HessianServiceException) t).getCode();
                }
            }
            throw new AssertionError("not a Hessian fault", e);
        }
        fail("no fault");
        // Never reached, since fail throws; it is here only so the method compiles.
        return null;
    }

    private static Town town(String name) {
        Town town = new Town();
        town.setName(name);
        return town;
    }

    /**
     * Adds a building in town and an organization in that building to rows. Each extra object is
     * either a Contact, linked to the organization with a fixed value, or a Person, added along
     * with an Employee that ties it to the organization. Rows go in in reference order, so store
     * can persist them as given.
     */
    private static void organization(List<Object> rows, Town town, boolean archive, Object... more) {
        Building building = new Building();
        building.setTown(town);
        Organization organization = new Organization();
        organization.setBuilding(building);
        organization.setArchive(archive);
        rows.addAll(Arrays.asList(building, organization));
        for (Object row : more) {
            if (row instanceof Contact) {
                ((Contact) row).setOrganization(organization);
                ((Contact) row).setValue("value");
                rows.add(row);
            } else {
                // Anything that is not a Contact must be a Person, or the cast throws.
                Employee employee = new Employee();
                employee.setPerson((Person) row);
                employee.setOrganization(organization);
                rows.addAll(Arrays.asList(row, employee));
            }
        }
    }

    /**
     * Adds an RSBranch named after its first town and covering every town given. towns must not be
     * empty, since towns[0] is read. The list is a mutable ArrayList, so a caller can clear it.
     */
    private static RSBranch branch(List<Object> rows, Town... towns) {
        RSBranch branch = new RSBranch();
        branch.setName(towns[0].getName());
        branch.setTimeZone("Asia/Novokuznetsk");
        branch.setTowns(new ArrayList<Town>(Arrays.asList(towns)));
        rows.add(branch);
        return branch;
    }

    @Test
    public void statisticsOfTwoBranchesAreCountedInTheirTowns() throws Exception {
        Town a = town("Осинники");
        Town b1 = town("Мыски");
        Town b2 = town("Калтан");
        List<Object> data = new ArrayList<Object>(Arrays.asList(a, b1, b2));
        // Town a holds one live organization with a phone, a site and an employee, plus an
        // archived organization with nothing. The archived one must not count, so branch A comes
        // to 1, 1, 1, 1.
        organization(data, a, false, new PSTNPhoneContact(), new WebPageContact(), new Person());
        organization(data, a, true);
        // Town b1 has one organization with two phones, and b2 has one with a site. Branch B spans
        // both towns, so it adds up to 2 organizations, 0 personal pages, 1 site and 2 phones.
        organization(data, b1, false, new PSTNPhoneContact(), new PSTNPhoneContact());
        organization(data, b2, false, new WebPageContact());
        RSBranch branchA = branch(data, a);
        RSBranch branchB = branch(data, b1, b2);
        // Built with town a only because branch reads towns[0]; the list is then emptied, so this
        // branch's statistic must be all zeros.
        RSBranch noTowns = branch(data, a);
        noTowns.getTowns().clear();
        store(data.toArray());

        BranchesStatisticService service = client(BranchesStatisticService.class, false);
        BranchStatistic statisticA = service.getStatisticForBranch(branchA.getId());
        // The counts are compared in a fixed order: organizations, personal pages, sites,
        // telephones.
        assertEquals(Arrays.asList(1L, 1L, 1L, 1L), Arrays.asList(statisticA.getOrganizationsCount(),
                statisticA.getPersonalPagesCount(), statisticA.getSitesCount(), statisticA.getTelephonesCount()));
        BranchStatistic statisticB = service.getStatisticForBranch(branchB.getId());
        assertEquals(Arrays.asList(2L, 0L, 1L, 2L), Arrays.asList(statisticB.getOrganizationsCount(),
                statisticB.getPersonalPagesCount(), statisticB.getSitesCount(), statisticB.getTelephonesCount()));
        BranchStatistic none = service.getStatisticForBranch(noTowns.getId());
        assertEquals(Arrays.asList(0L, 0L, 0L, 0L), Arrays.asList(none.getOrganizationsCount(),
                none.getPersonalPagesCount(), none.getSitesCount(), none.getTelephonesCount()));
    }

    /**
     * Stores a User whose login has System.nanoTime appended, so logins never repeat across calls
     * or runs. Returns a key made of that login and the password exactly as stored.
     */
    private static AuthenticationKey user(String login) {
        User user = new User();
        user.setLogin(login + System.nanoTime());
        user.setPassword("key of " + login);
        store(user);
        return new AuthenticationKey(user.getLogin(), user.getPassword());
    }

    /**
     * A layer as the desktop packs it: its descriptor with the desktop's style and descriptor
     * containers, and its geometries; the removed ids make it an update of a layer sent before.
     */
    public static LayerContext layer(String name, long localId, Long remoteId, final List<Long> removed,
            long... featureIds) {
        DesktopStyle style = new DesktopStyle();
        style.setStyleName(name);
        style.setColorFill(Color.ORANGE);
        GeometryContainerDescriptor gcd = new GeometryContainerDescriptor();
        gcd.setName(name);
        String folder = System.getProperty("java.io.tmpdir") + File.separator;
        LayerDescriptor descriptor = new LayerDescriptor();
        descriptor.setName(name);
        descriptor.setStyleContainer(new DesktopStyleContainer(folder + "no-styles"));
        descriptor.setStyleObject(style);
        descriptor.setGdContainer(new DesktopGDContainer(folder + "no-descriptors"));
        descriptor.setGeometryContainerDesciptor(gcd);
        final List<Geometry<?>> geometries = new ArrayList<Geometry<?>>();
        // Each feature id becomes a Point carrying a TestFeature named with the layer's name and
        // the id, e.g. "Реки 2".
        for (final long id : featureIds) {
            ru.cyneza.geo.geom.Point point = new ru.cyneza.geo.geom.Point();
            point.setFeature(new TestFeature(id, name + " " + id));
            geometries.add(point);
        }
        // The versioning container serves the geometries and a fresh copy of the removed ids.
        // query and getAttributeValue throw, so any server path that calls them would fail these
        // tests.
        LayerContext context = new LayerContext(descriptor, new VersioningContainer() {
            public List<Geometry<?>> getGeometries() {
                return geometries;
            }

            public ArrayList<Long> getRemovedGeometry() {
                return new ArrayList<Long>(removed);
            }

            public List<Geometry<?>> query(com.vividsolutions.jts.geom.Envelope envelope) {
                throw new UnsupportedOperationException();
            }

            public Object getAttributeValue(long geometryId, String attribute) {
                throw new UnsupportedOperationException();
            }
        });
        // localId is the client's id, which the reply maps to a server id in layerIdHashMap.
        // remoteId is null for a new layer and holds the server id for an update.
        context.setAttribute("localId", localId);
        context.setAttribute("remoteId", remoteId);
        return context;
    }

    /** Sends name/value pairs after the key, as LayerServiceManager does, and reads the reply. */
    private static TagDocument call(Function<byte[], byte[]> method, AuthenticationKey key, Object... tags)
            throws Exception {
        // The key always goes first. tags then alternate name and value, so an odd-length tags
        // array throws ArrayIndexOutOfBoundsException.
        TagDocument request = new TagDocument().add("authentificationKey", key);
        for (int i = 0; i < tags.length; i += 2) {
            request.add((String) tags[i], tags[i + 1]);
        }
        // write turns the request into bytes, method is a LayerService call from bytes to bytes,
        // and read decodes the bytes it returns.
        return TagDocument.read(method.apply(request.write()));
    }

    private static boolean successful(TagDocument reply) {
        // Unboxes the flag, so a reply without successful throws NullPointerException.
        return reply.getFirst("successful", Boolean.class);
    }

    /**
     * Wraps one layer in a single group that has the client's group id, an optional server id and
     * a name. It is sent as the layersContext tag of a commit.
     */
    private static LayersContext commit(long id, Long remoteId, String name, LayerContext layer) {
        ArrayList<LayerContext> layers = new ArrayList<LayerContext>(Arrays.asList(layer));
        return new LayersContext(new ArrayList<LayerGroupContext>(Arrays.asList(
                new LayerGroupContext(id, remoteId, name, layers))));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void layerCommittedListedFetchedSharedAndDeleted() throws Exception {
        AuthenticationKey author = user("author");
        AuthenticationKey reader = user("reader");
        LayerService service = client(LayerService.class, false);
        LayerContext roads = layer("Дороги", 10L, null, Arrays.<Long>asList(), 1L, 2L);

        // Group 5 and layer 10 are client ids. The reply maps them to server ids in
        // groupsIdHashMap and layerIdHashMap, keyed by the client ids.
        TagDocument reply = call(service::commit, author, "layersContext",
                commit(5L, null, "Город", roads));
        assertTrue(successful(reply));
        Long groupId = ((Map<Long, Long>) reply.getFirst("groupsIdHashMap", HashMap.class)).get(5L);
        Long layerId = ((Map<Long, Long>) reply.getFirst("layerIdHashMap", HashMap.class)).get(10L);

        reply = call(service::update, author, "mode", "getList");
        Map<String, Object> listed = reply.getFirst("layer", HashMap.class);
        // The author's listing shows the layer with its server id, its name, the author's login
        // and canAdmin true.
        assertEquals(Arrays.asList(layerId, "Дороги", author.getLogin(), true), Arrays.asList(listed.get("remoteId"),
                listed.get("name"), listed.get("author"), listed.get("canAdmin")));
        Map<String, Object> group = reply.getFirst("group", HashMap.class);
        // The group is listed under its server id, with the new layer as its only member.
        assertEquals(Arrays.asList(groupId, Arrays.asList(layerId)), Arrays.asList(group.get("remoteId"), group.get("layers")));

        reply = call(service::update, author, "mode", "getLayers", "remoteId", layerId);
        LayerContext fetched = reply.getFirst("layerContext", LayerContext.class);
        // The fetched layer must equal what was sent: same name, same style and descriptor XML,
        // two features (ids 1 and 2), and remoteId set to the server id.
        assertEquals(Arrays.asList("Дороги", roads.getStyleXml(), roads.getGeometryDescriptorXml(), 2, layerId),
                Arrays.asList(fetched.getName(), fetched.getStyleXml(), fetched.getGeometryDescriptorXml(),
                        fetched.getFeatures().size(), fetched.getAttribute("remoteId")));

        reply = call(service::getRight, author, "remoteId", layerId);
        // A new layer starts out not publicly readable, with no per-user rights.
        assertEquals(Arrays.asList("Дороги", false, Arrays.asList()), Arrays.asList(reply.getFirst("rightsName", String.class),
                reply.getFirst("rightsPublicRead", Boolean.class), reply.getFirst("rightsUserLogins", List.class)));
        // Gives reader read access only. The per-user lists are parallel: index i in each of them
        // belongs to login i.
        reply = call(service::garantRight, author, "remoteId", layerId, "rightsPublicRead", false,
                "rightsPublicModify", false, "rightsUserLogins", new ArrayList<String>(Arrays.asList(reader.getLogin())),
                "rightsUserReads", new ArrayList<Boolean>(Arrays.asList(true)),
                "rightsUserModifies", new ArrayList<Boolean>(Arrays.asList(false)),
                "rightsUserAdmins", new ArrayList<Boolean>(Arrays.asList(false)));
        assertTrue(successful(reply));
        reply = call(service::getRight, author, "remoteId", layerId);
        assertEquals(Arrays.asList(Arrays.asList(reader.getLogin()), Arrays.asList(true), Arrays.asList(false)),
                Arrays.asList(reply.getFirst("rightsUserLogins", List.class), reply.getFirst("rightsUserReads", List.class),
                        reply.getFirst("rightsUserModifies", List.class)));
        // The reader now sees the layer in its own listing, but with canModify false.
        listed = call(service::update, reader, "mode", "getList").getFirst("layer", HashMap.class);
        assertEquals(Arrays.asList(layerId, false), Arrays.asList(listed.get("remoteId"), listed.get("canModify")));

        // removing the group removes its layer
        assertTrue(successful(call(service::delete, author, "mode", "getLayers", "remoteId", groupId)));
        // After the group is deleted, the author's listing has neither a layer nor a group.
        reply = call(service::update, author, "mode", "getList");
        assertNull(reply.getFirst("layer", HashMap.class));
        assertNull(reply.getFirst("group", HashMap.class));
    }

    @Test
    public void layerServiceMergesUpdatesAndRefusesWhatTheUserMayNotDo() throws Exception {
        AuthenticationKey author = user("owner");
        AuthenticationKey stranger = user("stranger");
        LayerService service = client(LayerService.class, false);

        // a layer outside any group goes in the client's group -1, which the server does not keep
        TagDocument reply = call(service::commit, author, "layersContext", commit(-1L, null, "Без группы",
                layer("Реки", 20L, null, Arrays.<Long>asList(), 1L, 2L)));
        // The reply names -1 under fakeGroupsId.
        assertEquals(Arrays.asList(-1L), reply.getFirst("fakeGroupsId", ArrayList.class));
        @SuppressWarnings("unchecked")
        Long layerId = ((Map<Long, Long>) reply.getFirst("layerIdHashMap", HashMap.class)).get(20L);

        // a second commit changes feature 2, adds 3 and removes 1
        assertTrue(successful(call(service::commit, author, "layersContext", commit(-1L, null, "Без группы",
                layer("Реки", 20L, layerId, Arrays.asList(1L), 2L, 3L)))));
        // Features 2 and 3 remain, in that order. Feature 1 is gone because its id was in the
        // removed list.
        LayerContext fetched = call(service::update, author, "mode", "getLayers", "remoteId", layerId)
                .getFirst("layerContext", LayerContext.class);
        assertEquals(2, fetched.getFeatures().size());
        assertEquals(Arrays.asList(2L, 3L), Arrays.asList(fetched.getFeatures().get(0).getAttributes().get("id"),
                fetched.getFeatures().get(1).getAttributes().get("id")));

        // A right login with a wrong password is refused with an information message, not with a
        // fault.
        reply = call(service::update, new AuthenticationKey(author.getLogin(), "wrong"), "mode", "getList");
        assertEquals(Arrays.asList(false, "Неверный ключ авторизации"), Arrays.asList(successful(reply),
                reply.getFirst("information", String.class)));
        // The stranger has no rights on the layer, so fetching it, committing to it by its
        // remoteId and deleting it are all refused.
        assertFalse(successful(call(service::update, stranger, "mode", "getLayers", "remoteId", layerId)));
        assertFalse(successful(call(service::commit, stranger, "layersContext", commit(-1L, null, "Без группы",
                layer("Реки", 7L, layerId, Arrays.<Long>asList(), 4L)))));
        assertFalse(successful(call(service::delete, stranger, "mode", "getLayers", "remoteId", layerId)));
        // The author's delete succeeds, and the layer is gone after this test.
        assertTrue(successful(call(service::delete, author, "mode", "getLayers", "remoteId", layerId)));
    }
}
