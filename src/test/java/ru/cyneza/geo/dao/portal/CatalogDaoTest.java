/*
 * Integration tests for the portal's catalog and map DAOs. Each test builds a small set of towns,
 * branches, organizations and related rows through the persistence context, then flushes it so
 * that native SQL and the DAO queries see those rows. Some tests then add spatial rows by native
 * SQL, in SRID 3395, and check one DAO's queries against them. Most geometries sit around SQUARE,
 * so each expected hit follows from plain coordinate distances. Every DAO comes from dao(Class).
 */
package ru.cyneza.geo.dao.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKTReader;

import ru.cyneza.geo.DomenNameDao;
import ru.cyneza.geo.dao.AbstractOrganizationDAO;
import ru.cyneza.geo.dao.AboutCompanyDao;
import ru.cyneza.geo.dao.AdditionalLayersDao;
import ru.cyneza.geo.dao.AdvertismentOutputPositionDao;
import ru.cyneza.geo.dao.AliasDao;
import ru.cyneza.geo.dao.ChangedUserRoleDao;
import ru.cyneza.geo.dao.ContactsDao;
import ru.cyneza.geo.dao.CoverZoneDao;
import ru.cyneza.geo.dao.GeoObjectDAO;
import ru.cyneza.geo.dao.GeometryDAO;
import ru.cyneza.geo.dao.GeometryLocationDAO;
import ru.cyneza.geo.dao.GeometryLocationDAOV2;
import ru.cyneza.geo.dao.OrganizationDemandsDao;
import ru.cyneza.geo.dao.PageTemplatesDao;
import ru.cyneza.geo.dao.PanoramaDao;
import ru.cyneza.geo.dao.PlaceDAO;
import ru.cyneza.geo.dao.RouteStationDAO;
import ru.cyneza.geo.dao.SimilarOrganizationsDao;
import ru.cyneza.geo.models.AbstractOrganization;
import ru.cyneza.geo.models.ChangedUserRole;
import ru.cyneza.geo.models.GeoObjectKind;
import ru.cyneza.geo.models.GeometryLocationV2;
import ru.cyneza.geo.models.ImageInFS;
import ru.cyneza.geo.models.OrgPageTemplate;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.OrganizationTag;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.SkinningTemplates;
import ru.cyneza.geo.models.Tag;
import ru.cyneza.geo.models.UrlAliases;
import ru.cyneza.geo.models.advertisment.AdvertismentPositionDefaultPrice;
import ru.cyneza.geo.models.advertisment.position.AdvertismentOutputPreferences;
import ru.cyneza.geo.models.callcenter.audit.OrganizationAudit;
import ru.cyneza.geo.models.callcenter.audit.OrganizationChanges;
import ru.cyneza.geo.models.contact.PSTNPhoneContact;
import ru.cyneza.geo.models.contact.WebPageContact;
import ru.cyneza.geo.models.coverzone.CoverGroupType;
import ru.cyneza.geo.models.coverzone.CoverObject;
import ru.cyneza.geo.models.geoobject.Town;
import ru.cyneza.geo.models.geoobject.building.Building;
import ru.cyneza.geo.models.geoobject.building.Infrastructure;
import ru.cyneza.geo.models.infrastructure.primitive.BuildingPrimitive;
import ru.cyneza.geo.models.infrastructure.primitive.PrimitiveType;
import ru.cyneza.geo.models.layers.AdditionalLayer;
import ru.cyneza.geo.models.organization.DomenName;
import ru.cyneza.geo.models.playbill.WebTown;
import ru.cyneza.geo.models.routing2.RouteStation;
import ru.cyneza.geo.models.widgets.aboutcompany.AboutCompanyInfo;
import ru.cyneza.geo.models.widgets.panorama.MainPanorama;
import ru.cyneza.geo.models.widgets.panorama.PanoramaName;
import ru.cyneza.geo.models.widgets.similarorg.SimilarOrgShow;
import ru.cyneza.geo.playbill.models.SimplePlace;
import ru.cyneza.geo.web.demands.OrganizationDemands;

import com.vividsolutions.jts.geom.Envelope;

/**
 * The catalog and map DAOs of the portal (daosupport family), through daoManager.getDao.
 */
public class CatalogDaoTest extends PortalDaoTestBase {

    /**
     * A 100 by 100 square spanning x and y from 1000 to 1100. The circle, point and rectangle
     * checks below are worked out from these corners.
     */
    private static final String SQUARE = "POLYGON((1000 1000, 1100 1000, 1100 1100, 1000 1100, 1000 1000))";

    /**
     * Name, comment, address, phone and site searches all lead back to the one company. The mixed
     * case in the queries means matching must ignore case, and 'аптека центр' matches words from
     * both the name and the comment.
     */
    @Test
    public void companiesAreSearchedByNameAddressPhoneAndSite() {
        Town town = town("Прокопьевск");
        RSBranch branch = branch("Прокопьевск", town);
        AbstractOrganization pharmacy = company("Аптека", branch);
        pharmacy.setComment("Центральная");
        Organization office = office(pharmacy, building(town, "Гагарина", "12"));
        PSTNPhoneContact phone = new PSTNPhoneContact();
        phone.setOrganization(office);
        phone.setValue("3846-61-00-00");
        persist(phone);
        WebPageContact site = new WebPageContact();
        site.setOrganization(office);
        site.setValue("apteka.example");
        persist(site);
        // Flush so the contacts and organizations are in the database before the DAO queries run.
        em.flush();

        AbstractOrganizationDAO dao = dao(AbstractOrganizationDAO.class);
        // A name search by prefix returns the office, an Organization, while the searches below
        // return the company itself.
        assertEquals(Arrays.asList(office), dao.findRootOrganizationsByLikeName("Апт"));
        assertEquals(Arrays.asList(pharmacy), dao.findByQueryAndRSBranch("аптека центр", branch.getId()));
        assertEquals(Arrays.asList(pharmacy), dao.findByOrganizationAddressQuery("гагарина, 12", branch.getId()));
        // House 13 does not exist, so a matching street alone is not enough for a hit.
        assertEquals(Collections.emptyList(), dao.findByOrganizationAddressQuery("гагарина, 13", branch.getId()));
        // A fragment from the middle of the stored number is enough to match.
        assertEquals(Arrays.asList(pharmacy), dao.findByPhone("61-00", branch.getId()));
        assertEquals(Arrays.asList(pharmacy), dao.findByEmailOrWeb("APTEKA", branch.getId()));

        ContactsDao contacts = dao(ContactsDao.class);
        // The counts take a list of town ids, and the office's one phone and one site in this town
        // are each counted once.
        assertEquals(1, contacts.getPhonesCount(Arrays.asList(town.getId())));
        assertEquals(1, contacts.getSiteCount(Arrays.asList(town.getId())));
        assertEquals(Arrays.asList(phone), contacts.getContacts(PSTNPhoneContact.class, office.getId()));
    }

    @Test
    public void additionalLayersAndOutputPreferencesAreFoundByKey() {
        Town town = town("Полысаево");
        WebTown webTown = new WebTown();
        webTown.setTown(town);
        webTown.setKey("polysaevo");
        persist(webTown);
        AdditionalLayer layer = new AdditionalLayer();
        layer.setKey("traffic");
        layer.getTowns().add(webTown);
        persist(layer);
        AdvertismentPositionDefaultPrice price = new AdvertismentPositionDefaultPrice();
        price.setAdvertismentPositionClassName("BannerOnMapPosition");
        persist(price);
        AdvertismentOutputPreferences preferences = new AdvertismentOutputPreferences();
        preferences.setPosition(price);
        preferences.setOutputCount(3);
        persist(preferences);
        em.flush();

        // 'traf%' is a pattern that matches the layer key 'traffic' within this web town.
        assertEquals(Arrays.asList(layer), dao(AdditionalLayersDao.class).findAdditionalLayersByProp("traf%", webTown));
        assertEquals(3, dao(AdvertismentOutputPositionDao.class).getPreferencesByPosition("BannerOnMapPosition").getOutputCount());
    }

    /**
     * Persists a CATALOG alias pointing at the organization's id, with alias text built from it,
     * such as 'org-42' for id 42.
     */
    private UrlAliases alias(Organization organization) {
        UrlAliases alias = new UrlAliases();
        alias.setIdKey(organization.getId());
        alias.setAppName(UrlAliases.AppName.CATALOG);
        alias.setAlias("org-" + organization.getId());
        return persist(alias);
    }

    /**
     * Of three offices in one branch, named has an alias and affiliate is a child of named through
     * parentId. unnamed has neither an alias nor a parent, but it has an audited NAME change. So
     * unnamed is the only root without an alias and the only organization changed in the last
     * minute.
     */
    @Test
    public void aliasesFollowRootOrganizations() {
        Town town = town("Киселевск");
        RSBranch branch = branch("Киселевск", town);
        Building building = building(town, "Томская", "1");
        Organization named = office(company("С адресом", branch), building);
        Organization unnamed = office(company("Без адреса", branch), building);
        Organization affiliate = office(company("Филиал", branch), building);
        affiliate.setParentId(named.getId());
        alias(named);
        UrlAliases toAffiliate = alias(affiliate);
        OrganizationAudit audit = new OrganizationAudit();
        audit.setOrganization(unnamed);
        audit.setDateUpdate(new Date());
        persist(audit);
        OrganizationChanges change = new OrganizationChanges();
        change.setAudit(audit);
        change.setFieldName(OrganizationChanges.FieldName.NAME);
        persist(change);
        em.flush();

        AliasDao dao = dao(AliasDao.class);
        assertEquals(Arrays.asList(unnamed), dao.findRootOrganizationInRSBranchNoAlias(branch.getId(), UrlAliases.AppName.CATALOG));
        // The cut-off is one minute before now, so the audit dated now falls after it.
        assertEquals(Arrays.asList(unnamed),
                dao.findChangedOrganizationAfterDateInBranch(new Date(System.currentTimeMillis() - 60000), branch.getId()));
        // At least the affiliate's alias is expected to be counted; >= leaves room for other rows.
        assertTrue(dao.aliasesToRootOrganization() >= 1);
        // refresh reloads toAffiliate from the database, where the DAO is expected to have moved
        // it to the parent's id. The managed copy in memory would still hold the affiliate's id.
        em.refresh(toAffiliate);
        assertEquals(named.getId(), toAffiliate.getIdKey());
    }

    @Test
    public void roleChangesAreListedPerUser() {
        ChangedUserRole change = new ChangedUserRole();
        change.setUser(user("promoted"));
        change.setDate(new Date());
        persist(change);
        em.flush();

        // The single change is found again from its user's id.
        assertEquals(Arrays.asList(change), dao(ChangedUserRoleDao.class).findWithUserById(change.getUser().getId()));
    }

    @Test
    public void coverZonesAreGroupedAndDeletedByGroup() {
        Town town = town("Ленинск-Кузнецкий");
        Organization taxi = office(company("Такси", branch("Ленинск", town)), building(town, "Ленина", "2"));
        CoverGroupType group = new CoverGroupType();
        group.setName("Доставка");
        persist(group);
        CoverObject zone = new CoverObject();
        zone.setOrganization(taxi);
        zone.setGeoObject(town);
        zone.setGroupType(group);
        persist(zone);
        em.flush();

        CoverZoneDao dao = dao(CoverZoneDao.class);
        assertEquals(Arrays.asList(zone), dao.find(taxi, group));
        // The flush sends the group delete, and clear empties the persistence context. The
        // organization is therefore fetched anew, and find reads the database instead of cached
        // zones.
        dao.deleteCoverZoneGroup(group);
        em.flush();
        em.clear();
        assertEquals(Collections.emptyList(), dao.find(em.find(Organization.class, taxi.getId())));
    }

    /**
     * A building whose primitive has the geometry SQUARE under the id geometryId.
     */
    private Building mappedBuilding(Town town, long geometryId) {
        Infrastructure infrastructure = persist(new Infrastructure());
        Building building = building(town, "Кирова", "20");
        building.setInfrastructure(infrastructure);
        PrimitiveType type = new PrimitiveType();
        type.setCode("house");
        persist(type);
        BuildingPrimitive primitive = new BuildingPrimitive();
        primitive.setInfrastructure(infrastructure);
        primitive.setGeometryId(geometryId);
        primitive.setType(type);
        persist(primitive);
        em.flush();
        // The geometry row is written by native SQL under the same geometryId the primitive refers
        // to. The flush before it puts the entities in the database first.
        sql("insert into geometries (id, geometry) values (?1, ST_GeomFromText(?2, 3395))", geometryId, SQUARE);
        return building;
    }

    @Test
    public void geoObjectsAreFoundAroundAPointAndByGeometry() {
        Town town = town("Березово");
        Building building = mappedBuilding(town, 880000001L);

        GeoObjectDAO dao = dao(GeoObjectDAO.class);
        // The circle centred at (1000, 900) with radius 150 reaches the square, whose nearest
        // point (1000, 1000) is 100 away.
        List<Long> ids = dao.geoobjectsInCircle(1000, 900, 150, GeoObjectKind.BUILDING, 0, 10);
        assertEquals(Arrays.asList(building.getId()), ids);
        assertEquals(1, dao.geoobjectCounInCircle(1000, 900, 150, GeoObjectKind.BUILDING));
        // A radius of 50 stops short of that distance of 100, so nothing is found.
        assertEquals(Collections.emptyList(), dao.geoobjectsInCircle(1000, 900, 50, GeoObjectKind.BUILDING, 0, 10));
        assertEquals("house", dao.getTypeByGeometryId(880000001L).getCode());
        assertEquals(building, dao.findByGeometryId(880000001L));

        GeometryDAO geometries = dao(GeometryDAO.class);
        // (1050, 1050) lies inside the square, while (1150, 1050) is 50 units to the right of its
        // edge at x = 1100.
        assertTrue(geometries.isHitInGeometryOfBuilding(1050.0, 1050.0, building.getId()));
        assertFalse(geometries.isHitInGeometryOfBuilding(1150.0, 1050.0, building.getId()));
    }

    @Test
    public void cachedLocationsAreFoundInCircleRectangleAndById() {
        Town town = town("Салаир");
        Building building = building(town, "Ленина", "30");
        GeometryLocationV2 location = new GeometryLocationV2();
        location.setGeoObject(building);
        location.setLat(54.23);
        location.setLon(85.8);
        persist(location);
        em.flush();
        // The cache rows for the building and for the town point at the same square in
        // g_all_geometries, so a query over both kinds sees two locations.
        sql("insert into g_all_geometries (id, location) values (880000002, ST_GeomFromText(?1, 3395))", SQUARE);
        sql("insert into cache_geometry_location (id, geoobjectid, geometryid, dtype) values (880000003, ?1, 880000002, 'Building')",
                building.getId());
        sql("insert into cache_geometry_location (id, geoobjectid, geometryid, dtype) values (880000004, ?1, 880000002, 'Town')",
                town.getId());

        assertEquals(54.23, dao(GeometryLocationDAOV2.class).findByGeoobjectId(building.getId()).getLat(), 0.0001);

        GeometryLocationDAO dao = dao(GeometryLocationDAO.class);
        // Kinds are bit flags combined with |. Both rows lie 100 from (1000, 900), within 150,
        // which gives 2.
        assertEquals(2, dao.countInCirlcle(1000, 900, 150, GeoObjectKind.BUILDING | GeoObjectKind.TOWN));
        assertEquals(building, dao.findClosestLocation(1000, 900, 150, GeoObjectKind.BUILDING).getGeoObject());
        // The rectangle from (1050, 1050) to (2000, 2000) overlaps the square's upper corner, and
        // with kind TOWN only the town's row counts.
        assertEquals(1, dao.countInRectangle(1050, 1050, 2000, 2000, GeoObjectKind.TOWN));
        assertEquals(town, dao.findByRectangle(1050, 1050, 2000, 2000, GeoObjectKind.TOWN, 0, 10).get(0).getGeoObject());
        // Both geoobject ids have a cached row, so two locations come back.
        assertEquals(2, dao.findByGeoobjectIds(Arrays.asList(building.getId(), town.getId())).size());

        // A second town geometry at (1000, 910) is only 10 from the centre, against 100 for the
        // square, so the town becomes the closest location across both kinds.
        sql("insert into g_all_geometries (id, location) values (880000006, ST_GeomFromText('POINT(1000 910)', 3395))");
        sql("insert into cache_geometry_location (id, geoobjectid, geometryid, dtype) values (880000007, ?1, 880000006, 'Town')",
                town.getId());
        assertEquals(town, dao.findClosestLocation(1000, 900, 150, GeoObjectKind.BUILDING | GeoObjectKind.TOWN).getGeoObject());
    }

    @Test
    public void routeStationsAreFoundInAnEnvelope() {
        Infrastructure infrastructure = persist(new Infrastructure());
        RouteStation station = new RouteStation();
        station.setName("Вокзал");
        station.setInfrastructure(infrastructure);
        persist(station);
        em.flush();
        sql("insert into geometries (id, geometry) values (880000005, ST_GeomFromText('POINT(500 500)', 3395))");
        sql("insert into routes_routestationprimitive (id, geometry_id, infrastructure_id) values (880000006, 880000005, ?1)",
                infrastructure.getId());

        RouteStationDAO dao = dao(RouteStationDAO.class);
        // The JTS Envelope takes (x1, x2, y1, y2). The range 400 to 600 on both axes contains the
        // station at (500, 500), while x from 600 to 700 misses it.
        assertEquals(Arrays.asList(station), dao.findInEnvelope(new Envelope(400, 600, 400, 600)));
        assertEquals(Collections.emptyList(), dao.findInEnvelope(new Envelope(600, 700, 400, 600)));
    }

    /**
     * Each widget, domain, template and place is linked to the company or its office, and each DAO
     * finds it from that link. Looking up 'kino.example' finds 'Kino.Example', so domain lookup
     * ignores case.
     */
    @Test
    public void companyWidgetsDomainsTemplatesAndPlacesBelongToTheirOrganization() {
        Town town = town("Междуреченск");
        RSBranch branch = branch("Междуреченск", town);
        AbstractOrganization company = company("Кинотеатр", branch);
        Organization office = office(company, building(town, "Пушкина", "1"));
        AboutCompanyInfo about = new AboutCompanyInfo();
        about.setAbstractOrganization(company);
        about.setText("Лучшее кино");
        persist(about);
        DomenName domain = new DomenName();
        domain.setOrganization(office);
        domain.setName("Kino.Example");
        persist(domain);
        SkinningTemplates common = new SkinningTemplates();
        common.setName("common");
        persist(common);
        SkinningTemplates own = new SkinningTemplates();
        own.setOrganizationId(office.getId());
        persist(own);
        OrgPageTemplate template = new OrgPageTemplate();
        template.setAbstractOrganization(company);
        template.setSkin(own);
        persist(template);
        SimplePlace place = new SimplePlace();
        place.setName("Зал");
        place.setOrganization(office);
        persist(place);
        em.flush();

        assertEquals("Лучшее кино", dao(AboutCompanyDao.class).findByAbstractOrganization(company.getId()).getText());
        assertEquals(domain, dao(DomenNameDao.class).getDomenByName("kino.example"));
        assertEquals(domain, dao(DomenNameDao.class).getDomenNameByOrganization(office.getId()));
        PageTemplatesDao templates = dao(PageTemplatesDao.class);
        assertEquals(template, templates.getPageTemplate(company));
        // The available skins include both the one with no organization id and the office's own.
        // containsAll allows other rows as well.
        assertTrue(templates.getAvailableSkinningTemplates(office.getId()).containsAll(Arrays.asList(common, own)));
        PlaceDAO places = dao(PlaceDAO.class);
        assertEquals(Arrays.asList(place.getId()), places.findAllPlaceIdsInTown(Arrays.asList(town.getId())));
        assertEquals(office.getId(), places.getOrganizationIdByPlaceId(place.getId()));
    }

    @Test
    public void similarOrganizationsShareTagsInTheBranch() {
        Town town = town("Таштагол-2");
        RSBranch branch = branch("Таштагол-2", town);
        Tag tag = new Tag();
        tag.setName("Шиномонтаж");
        persist(tag);
        Organization first = office(company("Шины 1", branch), building(town, "Дорожная", "1"));
        Organization second = office(company("Шины 2", branch), building(town, "Дорожная", "2"));
        for (Organization organization : Arrays.asList(first, second)) {
            OrganizationTag link = new OrganizationTag();
            link.setOrganization(organization);
            link.setTag(tag);
            persist(link);
        }
        SimilarOrgShow show = new SimilarOrgShow();
        show.setOrganization(first);
        show.setShow(true);
        persist(show);
        em.flush();

        SimilarOrganizationsDao dao = dao(SimilarOrganizationsDao.class);
        assertEquals(Arrays.asList(second.getId()), dao.getSimilarOrganizations(first.getId(), Arrays.asList(tag), branch, 5));
        assertTrue(dao.getSimilarOrgShowsByOrganization(first.getId()).isShow());
    }

    @Test
    public void demandsArePagedPerBranch() {
        RSBranch branch = branch("Калтан", town("Калтан"));
        OrganizationDemands accepted = new OrganizationDemands();
        accepted.setBranch(branch);
        accepted.setAccepted(true);
        accepted.setCreatedAt(new Date(System.currentTimeMillis() - 60000));
        persist(accepted);
        OrganizationDemands waiting = new OrganizationDemands();
        waiting.setBranch(branch);
        persist(waiting);
        em.flush();

        OrganizationDemandsDao dao = dao(OrganizationDemandsDao.class);
        // The expected order puts waiting before accepted, whose createdAt is a minute back.
        // Starting at 1 skips waiting.
        assertEquals(Arrays.asList(waiting, accepted), dao.findRangeOnBranch(0, 10, branch));
        assertEquals(Arrays.asList(accepted), dao.findRangeOnBranch(1, 10, branch));
        // Only one of the two demands is counted for processing, while getCount counts both.
        assertEquals(1, dao.getCountForProcess(branch));
        assertEquals(2, dao.getCount(branch));
    }

    /**
     * Persists a panorama of the company, with its image, dated ageMillis before now, so callers
     * decide which panorama is newer.
     */
    private PanoramaName panorama(AbstractOrganization company, long ageMillis) {
        PanoramaName panorama = new PanoramaName();
        panorama.setAbstractOrganization(company);
        panorama.setImage(persist(new ImageInFS()));
        panorama.setCreatedAt(new Date(System.currentTimeMillis() - ageMillis));
        return persist(panorama);
    }

    @Test
    public void panoramasOfATownLatestFirstAndPointsNearAPolygon() throws Exception {
        Town town = town("Новокузнецк");
        AbstractOrganization museum = company("Музей", branch("Новокузнецк", town));
        // older is a minute old and newer is dated now, so the 'last' lookups return newer. The
        // town's main panorama is set to older.
        PanoramaName older = panorama(museum, 60000);
        PanoramaName newer = panorama(museum, 0);
        MainPanorama main = new MainPanorama();
        main.setTown(town);
        main.setPanorama(older);
        persist(main);
        em.flush();
        // Two visible points, (1050, 1050) inside the polygon checked below and (1090, 1090)
        // outside it.
        sql("insert into g_panoram_points (id, visible, path2file, azimut, location) values"
                + " (880000007, 1, 'p/1.jpg', 90, ST_GeomFromText('POINT(1050 1050)', 3395)),"
                + " (880000008, 1, 'p/2.jpg', 0, ST_GeomFromText('POINT(1090 1090)', 3395))");

        PanoramaDao dao = dao(PanoramaDao.class);
        assertEquals(newer, dao.getLastPanorama(town.getId()));
        assertEquals(newer, dao.findLastPanoramaForOrganization(museum));
        assertEquals(main, dao.getMainPanorama(town.getId()));
        // A 60 by 60 square from (1000, 1000) to (1060, 1060) that holds only the first point.
        Geometry polygon = new WKTReader().read("POLYGON((1000 1000, 1060 1000, 1060 1060, 1000 1060, 1000 1000))");
        assertEquals(Long.valueOf(880000007L), dao.findNearestPanoramaPointIdInPolygon(polygon, 3395));
        // The test expects no intersection for this polygon and these two points.
        assertFalse(dao.isPanoramaLineIntersectsPolygon(polygon, 3395));
        assertEquals("p/1.jpg", dao.findPanoramaPointById(880000007L).getPath2file());
        assertEquals(1050.0, dao.findPanoramaPointById(880000007L).getLocation().getCoordinate().x, 0.001);
    }
}
