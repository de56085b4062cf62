/*
 * Checks the pseudo-3D builder end to end. Rows for two 10 m square buildings are written straight
 * into PostGIS, with ids taken from the nanosecond clock. The GeoServer stub is given the layer's
 * SLD, and GisServiceImpl.create3DLayers is run twice over an envelope that covers both buildings.
 * Results are read back from g_001_pseudo3d_sorted and g_001_pseudo3d for this owner id alone, so
 * rows from earlier runs don't count. A second test checks edge generation for a polygon with a
 * hole, without the database.
 */
package ru.cyneza.geo.services.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.io.WKTReader;

import java.util.Arrays;
import java.util.List;

import javax.persistence.EntityManager;

import org.junit.Test;

import ru.cyneza.geo.geom.pseudo3d.Edge2D;
import ru.cyneza.geo.geom.pseudo3d.Pseudo3DUtils;
import ru.cyneza.geo.services.impl.GisServiceImpl;
import ru.cyneza.geo.utils.RenderingUtils;

/**
 * The pseudo-3D job on PostGIS: two square buildings of the configured layer, one behind the
 * other, raised northwards (angle 90) with the colours of the layer's style on the GeoServer
 * stand-in.
 */
public class Pseudo3DTest extends PortalServicesTestBase {

    /**
     * The assertions compare against this fill and stroke: pieces get the fill scaled by
     * RenderingUtils.scaleColor, while the stroke passes through unchanged.
     */
    private static final String SLD = "<StyledLayerDescriptor xmlns=\"http://www.opengis.net/sld\"><NamedLayer>"
            + "<UserStyle><FeatureTypeStyle><Rule><PolygonSymbolizer>"
            + "<Fill><CssParameter name=\"fill\">#808080</CssParameter></Fill>"
            + "<Stroke><CssParameter name=\"stroke\">#000000</CssParameter></Stroke>"
            + "</PolygonSymbolizer></Rule></FeatureTypeStyle></UserStyle></NamedLayer></StyledLayerDescriptor>";

    @Test
    public void layerOfTwoBuildingsIsDrawnFarthestFirst() {
        stubs.geoServer.addLayer("g_001_buildings", "buildings", SLD);
        // The tables outlive a run, so the clock value keeps this run's layer, geometry and owner
        // ids apart from rows already stored.
        long layer = System.nanoTime();
        long near = layer + 1;
        long far = layer + 2;
        sql("create table if not exists g_001_buildings (geometry_id bigint, height double precision, infrastructure_id bigint)");
        // The layer's code matches both the attribute table and the layer name given to the
        // GeoServer stub, which ties the rows, the style and the layer together.
        sql("insert into layer (id, name, code) values (?1, 'buildings', 'g_001_buildings')", layer);
        // Away from the buildings of other runs: x 5000..5010 km from the run's own offset.
        double x = 5000000 + (layer % 100000) * 100;
        // Both squares span the same x range; the near one lies at y 0..10 and the far one at y
        // 30..40, further north. For a layer value ending in 12345, x is 6234500 and both squares
        // span 6234500..6234510.
        sql("insert into geometries (id, layer_id, geometry) values (?1, ?2, ST_MakeEnvelope(?3, 0, ?4, 10, 3395))",
                near, layer, x, x + 10);
        sql("insert into geometries (id, layer_id, geometry) values (?1, ?2, ST_MakeEnvelope(?3, 30, ?4, 40, 3395))",
                far, layer, x, x + 10);
        // Only the near building has a height (20). The far one's null height still yields pieces,
        // as the count of 12 below shows.
        sql("insert into g_001_buildings (geometry_id, height) values (?1, 20), (?2, null)", near, far);

        GisServiceImpl gis = service("GisService", GisServiceImpl.class);
        long owner = layer;
        // The envelope adds 1 m on each side of the two squares.
        assertTrue(gis.create3DLayers(owner, new Envelope(x - 1, x + 11, -1, 41)));
        // Built again, the owner's pieces are replaced, not added.
        assertTrue(gis.create3DLayers(owner, new Envelope(x - 1, x + 11, -1, 41)));

        EntityManager em = entityManager();
        try {
            List<?> pieces = em.createNativeQuery("select type, geometry_id, fill_color, stroke_color from g_001_pseudo3d_sorted"
                    + " where owner_geoobject_id = ?1").setParameter(1, owner).getResultList();
            // Per building: its bottom, its four walls, its roof.
            assertEquals(12, pieces.size());
            // The far building (north) is drawn first, starting with its bottom.
            Object[] first = (Object[]) pieces.get(0);
            assertEquals(Arrays.asList("bottom", far), Arrays.asList(first[0], ((Number) first[1]).longValue()));
            Object[] last = (Object[]) pieces.get(11);
            assertEquals(Arrays.asList("roof", near), Arrays.asList(last[0], ((Number) last[1]).longValue()));
            assertEquals(RenderingUtils.scaleColor("#808080", 1.2), last[2]);
            assertEquals("#000000", last[3]);
            // The second piece, right after the far building's bottom, carries the fill darkened
            // by 0.8, while the near roof carries it lightened by 1.2.
            assertEquals(RenderingUtils.scaleColor("#808080", 0.8), ((Object[]) pieces.get(1))[2]);

            // The near building's roof is raised by its height (20 halved, scaled): about 17.3
            // northwards.
            Number roofMinY = (Number) em.createNativeQuery("select ST_YMin(location) from g_001_pseudo3d"
                    + " where owner_geoobject_id = ?1 and type = 'roof' and geometry_id = ?2")
                    .setParameter(1, owner).setParameter(2, near).getSingleResult();
            // The near footprint starts at y 0. The expected lowest y of its roof is 10 divided by
            // the constant, about 17.31, checked with a tolerance of 1e-3.
            assertEquals(10 / 0.577586207, roofMinY.doubleValue(), 1e-3);
        } finally {
            em.close();
        }
    }

    @Test
    public void courtyardGetsItsOwnWalls() throws Exception {
        // The WKT has an outer 10 by 10 ring and a 6 by 6 hole.
        Edge2D[] edges = Pseudo3DUtils.generateEdges(new WKTReader().read(
                "POLYGON((0 0, 10 0, 10 10, 0 10, 0 0), (2 2, 2 8, 8 8, 8 2, 2 2))"));
        // Four outer walls and four around the courtyard, none between the rings.
        assertEquals(8, edges.length);
    }
}
