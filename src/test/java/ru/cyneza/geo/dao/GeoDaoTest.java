/*
 * Checks the geography DAOs (towns, streets, buildings, districts, routes, sequences, the generic
 * DAO, layer XML containers and primitives) against the database prepared by DaoTestBase. Each
 * test persists entities through the EntityManager in the open transaction, then queries through
 * DAOs from daoManager. Most results are compared with the very instances persisted; assertSame
 * therefore depends on the persistence context handing back its managed objects. Several tests
 * cast a DAO to its EJB3 class to reach filter setters that the interface lacks, and those filters
 * stay on that DAO instance for the following calls.
 */
package ru.cyneza.geo.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import ru.cyneza.geo.dao.ejb3.EJB3BuildingDao;
import ru.cyneza.geo.dao.ejb3.EJB3GenericDao;
import ru.cyneza.geo.dao.ejb3.Ejb3DaoManager;
import ru.cyneza.geo.models.GeoObjectFilterItem;
import ru.cyneza.geo.models.Sequence;
import ru.cyneza.geo.models.geoobject.Country;
import ru.cyneza.geo.models.geoobject.District;
import ru.cyneza.geo.models.geoobject.Region;
import ru.cyneza.geo.models.geoobject.Street;
import ru.cyneza.geo.models.geoobject.StreetType;
import ru.cyneza.geo.models.geoobject.Town;
import ru.cyneza.geo.models.geoobject.building.Building;
import ru.cyneza.geo.models.geoobject.route.TestBusRoute;
import ru.cyneza.geo.models.infrastructure.primitive.BuildingPrimitive;
import ru.cyneza.geo.models.layers.GeometryContainerDescriptor;
import ru.cyneza.geo.models.layers.Style;
import ru.cyneza.geo.models.layers.XmlGDContainer;
import ru.cyneza.geo.models.layers.XmlStyleContainer;

public class GeoDaoTest extends DaoTestBase {

    /**
     * Persists a town with the given name and phone code; phoneCode may be null.
     */
    private Town town(String name, String phoneCode) {
        Town town = new Town();
        town.setName(name);
        town.setPhoneCode(phoneCode);
        return persist(town);
    }

    private Street street(Town town, String name) {
        Street street = new Street();
        street.setName(name);
        street.setTown(town);
        return persist(street);
    }

    @Test
    public void findsAndCreatesTownsStreetsAndBuildings() {
        Town town = town("Тестоград", "3843");
        Street street = street(town, "Ленина");
        // The flush writes the pending inserts before the DAO queries are run against the
        // database.
        em.flush();

        TownDao towns = daoManager.getDao(TownDao.class);
        // The name is matched without regard to case: "ТЕСТОГРАД" finds "Тестоград".
        assertSame(town, towns.findByName("ТЕСТОГРАД"));
        // The same value is passed for both the name and the phone code, and the town is found
        // through its phone code 3843.
        assertEquals(Arrays.asList(town), towns.findByNameOrPhoneCode("3843", "3843"));
        assertEquals(Arrays.asList(street), towns.getStreetsOf(town));

        StreetDao streets = daoManager.getDao(StreetDao.class);
        // findAllByNameAndTown matches the prefix "лен", while the Ex variant below needs the
        // whole name, in any case, and finds nothing for "лен".
        assertEquals(Arrays.asList(street), streets.findAllByNameAndTown(town.getId(), "лен"));
        assertEquals(Arrays.asList(street), streets.findAllByNameAndTownEx(town.getId(), "ЛЕНИНА"));
        assertTrue(streets.findAllByNameAndTownEx(town.getId(), "лен").isEmpty());

        BuildingDao buildings = daoManager.getDao(BuildingDao.class);
        Building b12a = buildings.createByNumberStreetOrTown(town, street, "12а");
        Building b1 = buildings.createByNumberStreetOrTown(town, street, "1");
        List<Long> streetIds = Arrays.asList(street.getId());
        // The number is matched exactly but without regard to case: "12А" finds "12а".
        assertEquals(Arrays.asList(b12a), buildings.findByStreetAndDistinctNumber(streetIds, "12А"));
        // The pattern "1" matches both "1" and "12а", and the expected order puts "1" first.
        assertEquals(Arrays.asList(b1, b12a), buildings.findByStreetAndiLikeNumber(streetIds, "1"));

        // With the geometry filter on, only buildings listed in GeoObjectFilterItem are found.
        GeoObjectFilterItem item = new GeoObjectFilterItem();
        item.setGeoObject(b12a);
        persist(item);
        ((EJB3BuildingDao) buildings).setApplyGeometryFilter(true);
        assertEquals(Arrays.asList(b12a), buildings.findByStreetAndiLikeNumber(streetIds, "1"));
    }

    @Test
    public void buildingFiltersByTownAndRefusesStreetOfAnotherTown() {
        Town town = town("Тестоград", null);
        Town other = town("Кемерово", null);
        Street street = street(town, "Ленина");
        Street otherStreet = street(other, "Ленина");
        BuildingDao buildings = daoManager.getDao(BuildingDao.class);
        Building here = buildings.createByNumberStreetOrTown(town, street, "5");
        // A building with the same number on a same-named street of the other town, so the town
        // filter below has something to exclude.
        buildings.createByNumberStreetOrTown(other, otherStreet, "5");
        try {
            // The street belongs to the other town, so creation must throw
            // IllegalArgumentException; fail() runs only if the call returns.
            buildings.createByNumberStreetOrTown(town, otherStreet, "7");
            fail();
        } catch (IllegalArgumentException e) {
            // the street must lie in the building's town
        }

        EJB3BuildingDao dao = (EJB3BuildingDao) buildings;
        // The town filter stays on this DAO instance; each lookup below could match both buildings
        // "5", by street ids or by name, yet only the one in the first town is expected.
        dao.setFilterByTowns(new long[] {town.getId()});
        assertEquals(Arrays.asList(here), dao.findByStreetAndiLikeNumber(Arrays.asList(street.getId(), otherStreet.getId()), "5"));
        assertEquals(Arrays.asList(here), dao.findAllByStreetAndNumber("ленина", "5"));
        // The full address string is matched as a whole and returns only the building in the
        // filtered town.
        assertEquals(Arrays.asList(here), dao.findByAddressExact("ул. Ленина, д. 5"));
        assertEquals(Arrays.asList(here), dao.findByStreetAndDistinctNumber(Arrays.asList(street.getId(), otherStreet.getId()), "5"));
    }

    @Test
    public void looksUpCountriesRegionsDistrictsRoutesSequencesAndTypes() {
        Country country = new Country();
        country.setName("Россия");
        persist(country);
        Region region = new Region();
        region.setName("Кемеровская область");
        region.setCountry(country);
        persist(region);
        Town town = town("Тестоград", null);
        District district = new District();
        district.setName("Центральный");
        district.setTown(town);
        persist(district);
        Building building = new Building();
        building.setTown(town);
        building.setDistrict(district);
        building.setNumber("3");
        // The building is persisted directly with a district, not through
        // createByNumberStreetOrTown, so findBuildings can find it through the district.
        persist(building);
        TestBusRoute route = new TestBusRoute();
        route.setName("Автобус 5");
        persist(route);
        StreetType type = new StreetType();
        type.setName("ул");
        type.setFullName("улица");
        persist(type);

        assertSame(country, daoManager.getDao(CountryDao.class).findByName("РОССИЯ"));
        assertSame(region, daoManager.getDao(RegionDao.class).findByName("кемеровская область"));
        DistrictDao districts = daoManager.getDao(DistrictDao.class);
        assertEquals(Arrays.asList(district), districts.findAllStartWithInTown("цен", town.getId()));
        assertEquals(Arrays.asList(building), districts.findBuildings(district));
        // Route lookup takes the route class as well as the name.
        assertSame(route, daoManager.getDao(RouteDao.class).findByName(TestBusRoute.class, "Автобус 5"));
        assertSame(type, daoManager.getDao(StreetTypeDao.class).findByName("УЛ"));
        // The full name is matched without regard to case: "Улица" finds "улица".
        assertSame(type, daoManager.getDao(StreetTypeDao.class).findByFullName("Улица"));

        SequenceDao sequences = daoManager.getDao(SequenceDao.class);
        Sequence sequence = sequences.findByName("orders");
        // The sequence "orders" is expected to start at 0, and the second lookup must return the
        // same object, not a second Sequence.
        assertEquals(0, sequence.getValue());
        assertSame(sequence, sequences.findByName("orders"));
    }

    @Test
    public void genericDaoFindsAnyClassAndTheNotLinked() {
        Town town = town("Тестоград", null);
        Street notLinked = street(town, "Ленина");
        Street linked = street(town, "Кирова");
        // The geometry id is set on the entity after it is persisted; a street with a geometry id
        // is expected to be left out by findNotLinked.
        linked.setGeometryId(77L);

        EJB3GenericDao generic = (EJB3GenericDao) daoManager.getDao(GenericDao.class);
        assertSame(linked, generic.findById(Street.class, linked.getId()));
        assertTrue(generic.findAll(Town.class).contains(town));
        // Matches a prefix of the named property without regard to case.
        assertEquals(Arrays.asList(town), generic.findAllByPropertyStartWith(Town.class, "name", "ТЕСТОГ"));
        List<Street> found = generic.findNotLinked(Street.class);
        assertTrue(found.contains(notLinked));
        assertTrue(!found.contains(linked));
        try {
            // Removing an id that matches no row is reported as DaoException rather than ignored.
            generic.remove(Street.class, -1L);
            fail();
        } catch (DaoException e) {
            // an unknown id is reported
        }
    }

    /** A style as the map keeps it, only what the container reads. */
    public static class TestStyle implements Style {
        /**
         * Only the name and the fill colour are held; the stroke colour is always BLACK.
         */
        private String styleName;
        private Color colorFill;

        public String getStyleName() {
            return styleName;
        }

        public void setStyleName(String name) {
            this.styleName = name;
        }

        public Color getColorFill() {
            return colorFill;
        }

        public Color getColorStroke() {
            return Color.BLACK;
        }
    }

    @Test
    public void layerXmlBeansAreSavedAndReadBack() {
        // The manager is built directly over the test's EntityManager, so the containers write
        // inside the test transaction.
        Ejb3DaoManager manager = new Ejb3DaoManager(em);
        ClassLoader loader = getClass().getClassLoader();

        XmlGDContainer descriptors = new XmlGDContainer(manager, loader);
        GeometryContainerDescriptor roads = new GeometryContainerDescriptor();
        roads.setName("test-roads");
        descriptors.addDescriptor(roads);
        descriptors.saveAll();
        XmlStyleContainer styles = new XmlStyleContainer(manager, loader);
        TestStyle style = new TestStyle();
        style.setStyleName("test-road-style");
        style.colorFill = Color.RED;
        styles.addStyle(style);
        styles.saveAll();
        style.colorFill = Color.GREEN;
        // The second save after changing the fill must update the stored style, since GREEN is
        // what is read back.
        styles.saveAll();
        em.flush();
        // Clearing after the flush detaches everything, so the fresh containers below read from
        // the database, not from cached objects.
        em.clear();

        assertEquals("test-roads", new XmlGDContainer(manager, loader).getDescriptor("test-roads").getName());
        Style read = new XmlStyleContainer(manager, loader).getStyle("test-road-style");
        assertEquals(Color.GREEN, read.getColorFill());
        // A style name that was never saved gives null, not an exception.
        assertNull(manager.getLayerStyleXmlBeanDao().findByName("test-other-style"));
    }

    @Test
    public void primitiveIsHitByAPointInItsGeometry() {
        // A layer and a 100 by 100 square geometry at the origin are inserted natively with fixed
        // ids, because the geometry column is filled through ST_GeomFromText.
        em.createNativeQuery("insert into layer (id, name) values (:id, :name)")
                .setParameter("id", 900001L).setParameter("name", "test-buildings").executeUpdate();
        em.createNativeQuery("insert into geometries (id, layer_id, geometry) values (:id, :layer, "
                + "ST_GeomFromText(:wkt, 3395))").setParameter("id", 900002L).setParameter("layer", 900001L)
                .setParameter("wkt", "POLYGON((0 0, 100 0, 100 100, 0 100, 0 0))").executeUpdate();
        BuildingPrimitive primitive = new BuildingPrimitive();
        primitive.setGeometryId(900002L);
        persist(primitive);
        em.flush();

        PrimitiveDao primitives = daoManager.getDao(PrimitiveDao.class);
        // The layer id is passed as a BigInteger, which is the type
        // findPrimitiveByEntryPointInLayer takes.
        BigInteger layer = BigInteger.valueOf(900001L);
        assertEquals(Arrays.asList(primitive), primitives.findPrimitiveByEntryPointInLayer(layer, 50.0, 60.0));
        // The point 50,60 lies inside the square and 150,60 lies outside it, so only the first
        // point finds the primitive.
        assertTrue(primitives.findPrimitiveByEntryPointInLayer(layer, 150.0, 60.0).isEmpty());
    }
}
