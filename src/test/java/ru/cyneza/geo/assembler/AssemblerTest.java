package ru.cyneza.geo.assembler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKTReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import ru.cyneza.geo.assembler.utils.AssemblerConst;
import ru.cyneza.geo.models.BinaryFileInDb;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.advertisment.AdvertismentOrder;
import ru.cyneza.geo.models.advertisment.position.AdvertismentPosition;
import ru.cyneza.geo.models.advertisment.position.BannerInCardPosition;
import ru.cyneza.geo.models.advertisment.position.BannerOnMapPosition;
import ru.cyneza.geo.models.advertisment.position.BoldTitlePosition;
import ru.cyneza.geo.models.advertisment.position.ColorPlashPosition;
import ru.cyneza.geo.models.advertisment.position.CommentPosition;
import ru.cyneza.geo.models.advertisment.position.CustomTagPosition;
import ru.cyneza.geo.models.advertisment.position.KeywordPosition;
import ru.cyneza.geo.models.advertisment.position.SearchPriorityPosition;
import ru.cyneza.geo.models.advertisment.position.SplashScreenBannerPosition;
import ru.cyneza.geo.models.geoobject.Street;
import ru.cyneza.geo.models.geoobject.building.Building;
import ru.geo.geometry.GeoGeometry;
import ru.geo.geometry.impl.FileGeometryStorage;

/**
 * The assembler's main over a small region written into the PostGIS database "assembler": two
 * export layers (areas with id 5, roads with widths) and a glyph layer over the roads, and three
 * organizations with active adverts, one of which fails.
 */
public class AssemblerTest {

    private static final String URL = "jdbc:postgresql://127.0.0.1:5432/assembler";
    private static final String REGION = "POLYGON((0 0, 1000 0, 1000 1000, 0 1000, 0 0))";
    private static final String[] SETTINGS = { "assembler.source.url", "assembler.result.dir", "assembler.region" };

    private static File result;
    private static Long orgA, orgB, orgC;

    @BeforeClass
    public static void assemble() throws Exception {
        result = new File("target/assembler-test");
        FileUtils.deleteDirectory(result);
        System.setProperty("assembler.source.url", System.getProperty("assembler.test.url", URL));
        System.setProperty("assembler.result.dir", result.getPath());
        System.setProperty("assembler.region", REGION);
        AssemblerConst settings = AssemblerConst.INSTANCE;

        DriverManagerDataSource source = new DriverManagerDataSource(settings.getSourceUrl(), settings.getSourceUser(), settings.getSourcePassword());
        JdbcTemplate jt = new JdbcTemplate(source);
        jt.execute("drop schema public cascade; create schema public; create extension postgis; create extension ip4r");
        EntityManagerFactory emf = Assembler.createEntityManagerFactory("assembler-test", source, settings.getSourceJpaProperties());
        try {
            EntityManager em = emf.createEntityManager();
            em.getTransaction().begin();
            long b1 = persist(em, building("12", 5, null)), b2 = persist(em, building("7", null, 30.0));
            Street street = new Street();
            street.setName("Lenina");
            long lenina = persist(em, street);

            jt.execute("create table asm_areas (id bigint primary key, location geometry(Polygon, 3395), geoobjectid bigint, labelstring varchar(255))");
            jt.execute("create table asm_roads (id bigint primary key, location geometry(LineString, 3395), geoobjectid bigint, width double precision)");
            area(jt, 101, "POLYGON((100 100, 400 100, 400 400, 100 400, 100 100))", b1);
            area(jt, 102, "POLYGON((900 100, 1100 100, 1100 300, 900 300, 900 100))", b2);
            area(jt, 103, "POLYGON((2000 2000, 2100 2000, 2100 2100, 2000 2100, 2000 2000))", null);
            area(jt, 104, "POLYGON((500 500, 510 500, 510 510, 500 510, 500 500))", null);
            jt.update("insert into asm_roads values (201, ST_GeomFromText('LINESTRING(-200 500, 800 500)', 3395), ?, 8.0)", lenina);
            jt.update("insert into asm_roads values (202, ST_GeomFromText('LINESTRING(-200 -50, 800 -50)', 3395), ?, 8.0)", lenina);
            jt.update("insert into rsexportlayer (id, zorder, tableName, layerName, type, pseudo3DAllowed, direction) values (5, 1, 'asm_areas', 'Areas', 'featurelayer', true, false)");
            jt.update("insert into rsexportlayer (id, zorder, tableName, layerName, type, pseudo3DAllowed, direction) values (20, 2, 'asm_roads', 'Roads', 'roads', false, true)");
            jt.update("insert into rsexportlayer (id, zorder, layerName, type, pseudo3DAllowed, direction, directionLayerId) values (30, 3, 'Road names', 'glyph', false, false, 20)");

            byte[] png = png();
            orgA = persist(em, new Organization());
            orgB = persist(em, new Organization());
            orgC = persist(em, new Organization());
            AdvertismentOrder a = order(em, orgA), b = order(em, orgB), c = order(em, orgC);
            BannerInCardPosition card = position(em, new BannerInCardPosition(), a);
            card.setFile(file(em, png));
            KeywordPosition keywords = position(em, new KeywordPosition(), a);
            keywords.setText(" Pizza, ,SUSHI ");
            CommentPosition comment = position(em, new CommentPosition(), a);
            comment.setComment("Open all night");
            comment.setShowAlways(true);
            SplashScreenBannerPosition splash = position(em, new SplashScreenBannerPosition(), a);
            splash.setFile(file(em, png));
            splash.setBannerOrder(2);
            KeywordPosition moreKeywords = position(em, new KeywordPosition(), a);
            moreKeywords.setText("wine");
            CustomTagPosition tag = position(em, new CustomTagPosition(), a);
            tag.setTag("Delivery");
            SearchPriorityPosition priority = position(em, new SearchPriorityPosition(), b);
            priority.setPriorityRate(3);
            position(em, new BoldTitlePosition(), b);
            ColorPlashPosition color = position(em, new ColorPlashPosition(), b);
            color.setColor(ColorPlashPosition.Color.GREEN);
            BannerOnMapPosition onMap = position(em, new BannerOnMapPosition(), b);
            onMap.setFile(file(em, png));
            onMap.setX(10.5);
            CommentPosition commentC = position(em, new CommentPosition(), c);
            commentC.setComment("Never shown");
            BannerInCardPosition broken = position(em, new BannerInCardPosition(), c);
            broken.setFile(file(em, "not an image".getBytes("UTF-8")));
            em.getTransaction().commit();
            em.close();
        } finally {
            emf.close();
        }

        Assembler.main(new String[0]);
    }

    @AfterClass
    public static void clearSettings() {
        for (String key : SETTINGS) {
            System.clearProperty(key);
        }
    }

    @Test
    public void geometryFileHoldsTheRegionsLayersWithGlyphsLodAndIndex() throws Exception {
        FileGeometryStorage storage = FileGeometryStorage.read(AssemblerConst.INSTANCE.getGeometryFile());
        assertEquals(1, storage.getVersion());
        assertEquals(new HashSet<Long>(Arrays.asList(5L, 20L, 30L, 100005L)), storage.getLayerIds());

        Map<Long, GeoGeometry> areas = byId(storage.getLayer(5));
        assertEquals(new HashSet<Long>(Arrays.asList(101L, 102L, 104L)), areas.keySet());
        Geometry region = new WKTReader().read(REGION);
        for (GeoGeometry g : areas.values()) {
            assertTrue(region.covers(g.getGeometry()));
        }
        assertEquals(new Envelope(900, 1000, 100, 300), areas.get(102L).getGeometry().getEnvelopeInternal());
        assertEquals("12", areas.get(101L).getLabel());
        assertEquals(15.0, areas.get(101L).getHeight(), 0);
        assertEquals("7", areas.get(102L).getLabel());
        assertEquals(30.0, areas.get(102L).getHeight(), 0);

        Map<Long, GeoGeometry> roads = byId(storage.getLayer(20));
        assertEquals(new HashSet<Long>(Arrays.asList(201L)), roads.keySet());
        assertEquals(new Envelope(0, 800, 500, 500), roads.get(201L).getGeometry().getEnvelopeInternal());
        assertEquals("Lenina", roads.get(201L).getLabel());
        assertEquals(8.0, roads.get(201L).getHeight(), 0);

        StringBuilder text = new StringBuilder();
        for (GeoGeometry glyph : storage.getLayer(30)) {
            assertEquals(GeoGeometry.Type.GLYPH, glyph.getType());
            assertTrue(glyph.getLineString() != null);
            text.append(glyph.getText());
        }
        assertEquals("Lenina", text.toString());
        // Areas of at least 1000 (101 and the clipped 102) make the LOD level.
        assertEquals(2, storage.getLayer(100005).size());

        Set<Long> ids = new HashSet<Long>();
        int count = 0;
        for (Long layer : storage.getLayerIds()) {
            for (GeoGeometry g : storage.getLayer(layer)) {
                ids.add(g.getId());
                count++;
            }
        }
        assertEquals("geometry ids are unique", count, ids.size());

        DataInputStream tree = new DataInputStream(new FileInputStream(AssemblerConst.INSTANCE.getGeometryFile().getPath() + ".tree"));
        try {
            Map<Long, Integer> indexed = new HashMap<Long, Integer>();
            while (tree.available() > 0) {
                long layer = tree.readInt();
                indexed.put(layer, readItems(tree));
            }
            assertEquals(storage.getLayerIds(), indexed.keySet());
            assertEquals(Integer.valueOf(3), indexed.get(5L));
        } finally {
            tree.close();
        }
    }

    @Test
    public void advertTablesHoldOneRowPerOrganizationWithLinksAndFiles() {
        JdbcTemplate target = new JdbcTemplate(new DriverManagerDataSource(AssemblerConst.INSTANCE.getTargetUrl()));
        Map<String, Object> a = target.queryForMap("select * from organizationAdvertisment where organization_id = ?", orgA);
        assertEquals("Open all night", a.get("commentincard"));
        assertEquals(1, ((Number) a.get("commentincardshowalways")).intValue());
        assertEquals(2, ((Number) a.get("splashnumber")).intValue());
        for (String banner : new String[] { (String) a.get("bannerincard"), (String) a.get("bannersplash") }) {
            assertTrue(banner, banner.startsWith("files/") && new File(result, banner).isFile());
        }
        Map<String, Object> b = target.queryForMap("select * from organizationAdvertisment where organization_id = ?", orgB);
        assertEquals(3, ((Number) b.get("searchpriority")).intValue());
        assertEquals(1, ((Number) b.get("boldtitle")).intValue());
        assertEquals(ColorPlashPosition.Color.GREEN.getKey(), ((Number) b.get("selectcolor")).intValue());
        assertEquals(10.5, ((Number) b.get("banneronmapX")).doubleValue(), 0);
        assertTrue(new File(result, (String) b.get("banneronmap")).isFile());
        assertEquals(1, target.queryForInt("select count(*) from advertisment_BannerOnMap where organization_id = ?", orgB));

        assertEquals(Arrays.asList("pizza", "sushi", "wine"), target.queryForList("select k.name from advertisment_keywords ak"
                + " join keyword k on k.id = ak.keyword_id where ak.organization_id = ? order by k.name", String.class, orgA));
        assertEquals(Arrays.asList("Delivery"), target.queryForList("select t.name from advertisment_tags at"
                + " join tag t on t.id = at.tag_id where at.organization_id = ?", String.class, orgA));
    }

    @Test
    public void aFailingPositionLeavesOutOnlyItsOrganization() {
        JdbcTemplate target = new JdbcTemplate(new DriverManagerDataSource(AssemblerConst.INSTANCE.getTargetUrl()));
        assertEquals(new ArrayList<Long>(Arrays.asList(orgA, orgB)),
                target.queryForList("select organization_id from organizationAdvertisment order by organization_id", Long.class));
        assertFalse(target.queryForList("select commentincard from organizationAdvertisment", String.class).contains("Never shown"));
    }

    private static int readItems(DataInputStream in) throws IOException {
        int kind = in.readInt();
        in.skipBytes(4 * 8);
        if (kind == 1) {
            in.readInt();
            return 1;
        }
        int items = 0;
        for (int children = in.readInt(); children > 0; children--) {
            items += readItems(in);
        }
        return items;
    }

    private static Map<Long, GeoGeometry> byId(List<GeoGeometry> geometries) {
        Map<Long, GeoGeometry> result = new HashMap<Long, GeoGeometry>();
        for (GeoGeometry g : geometries) {
            result.put(g.getId(), g);
        }
        return result;
    }

    private static void area(JdbcTemplate jt, long id, String wkt, Long geoObject) {
        jt.update("insert into asm_areas values (?, ST_GeomFromText(?, 3395), ?, null)", id, wkt, geoObject);
    }

    private static Building building(String number, Integer floor, Double height) {
        Building building = new Building();
        building.setNumber(number);
        building.setFloor(floor);
        building.setObjectHeight(height);
        return building;
    }

    private static AdvertismentOrder order(EntityManager em, Long organization) {
        AdvertismentOrder order = new AdvertismentOrder();
        order.setOrganization(em.find(Organization.class, organization));
        order.setStatus(AdvertismentOrder.Status.ACTIVE);
        order.setStartAt(new Date(System.currentTimeMillis() - 86400000L));
        order.setEndAt(new Date(System.currentTimeMillis() + 86400000L));
        em.persist(order);
        return order;
    }

    private static <P extends AdvertismentPosition> P position(EntityManager em, P position, AdvertismentOrder order) {
        position.setOrder(order);
        em.persist(position);
        return position;
    }

    private static BinaryFileInDb file(EntityManager em, byte[] bytes) {
        BinaryFileInDb file = new BinaryFileInDb();
        file.setBytes(bytes);
        em.persist(file);
        return file;
    }

    private static long persist(EntityManager em, com.googlecode.daosupport.models.EntityBean<Long> entity) {
        em.persist(entity);
        em.flush();
        return entity.getId();
    }

    private static byte[] png() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
