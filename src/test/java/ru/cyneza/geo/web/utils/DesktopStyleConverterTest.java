/*
 * Stores two export layers with style XML, runs DesktopStyleConverter.main on a temporary folder
 * and checks each written "desktop_<table>.sld" file for layer names, hex colours and the offset
 * function that only the pseudo-3D layer gets. The rows are removed in a finally block, so failed
 * assertions leave no layers behind for other database tests.
 */
package ru.cyneza.geo.web.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ru.cyneza.geo.dao.DaoTestBase;
import ru.cyneza.geo.layers.DesktopStyle;
import ru.cyneza.geo.models.layers.LayerStyleXMLBean;
import ru.cyneza.geo.models.RSExportLayer;
import ru.cyneza.geo.models.serialization.XStreamBeanPatternFactory;

/**
 * The SLD tool as its command runs it: export layers stored in the portal's database, one SLD file
 * each in the folder given as argument.
 */
public class DesktopStyleConverterTest extends DaoTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesSldFileForEachExportLayer() throws Exception {
        EntityManager em = registry().getService(EntityManagerFactory.class).createEntityManager();
        // Worked colours: (0,0,255) must become #0000ff and (0,0,128) #000080, with zeros padded
        // to two hex digits; the houses fill (200,180,160) becomes #c8b4a0.
        RSExportLayer water = layer(em, "sld_water", style(new Color(0, 0, 255), new Color(0, 0, 128)), false);
        RSExportLayer houses = layer(em, "sld_houses", style(new Color(200, 180, 160), Color.GRAY), true);
        try {
            DesktopStyleConverter.main(new String[] {folder.getRoot().getPath()});

            String waterSld = read("desktop_sld_water.sld");
            assertTrue(waterSld, waterSld.contains("<Name>sld_water</Name>"));
            assertTrue(waterSld.contains("<Name>desktop_sld_water</Name>"));
            // Colours keep their leading zeros.
            assertTrue(waterSld.contains("<CssParameter name=\"fill\">#0000ff</CssParameter>"));
            assertTrue(waterSld.contains("<CssParameter name=\"stroke\">#000080</CssParameter>"));
            assertFalse(waterSld.contains("offset"));

            String housesSld = read("desktop_sld_houses.sld");
            assertTrue(housesSld.contains("<CssParameter name=\"fill\">#c8b4a0</CssParameter>"));
            assertTrue(housesSld.contains("<ogc:Function name=\"offset\">"));
        } finally {
            em.getTransaction().begin();
            // merge returns a managed instance for remove, whatever state the layer is in after
            // its commit.
            em.remove(em.merge(water));
            em.remove(em.merge(houses));
            em.getTransaction().commit();
            em.close();
        }
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(folder.getRoot(), name).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Serialises a DesktopStyle through LayerStyleXMLBean to the XML string the layer's stylexml
     * column holds.
     */
    private static String style(Color fill, Color stroke) {
        DesktopStyle style = new DesktopStyle();
        style.setColorFill(fill);
        style.setColorStroke(stroke);
        LayerStyleXMLBean xml = new LayerStyleXMLBean();
        xml.setBean(style, XStreamBeanPatternFactory.getInstance());
        return xml.getXml();
    }

    private static RSExportLayer layer(EntityManager em, String table, String styleXml, boolean pseudo3d) {
        RSExportLayer layer = new RSExportLayer();
        layer.setTableName(table);
        layer.setPseudo3DAllowed(pseudo3d);
        em.getTransaction().begin();
        em.persist(layer);
        // flush writes the insert before the native update, so the row exists for the update that
        // targets it by id.
        em.flush();
        em.createNativeQuery("update rsexportlayer set stylexml = ? where id = ?")
                .setParameter(1, styleXml).setParameter(2, layer.getId()).executeUpdate();
        em.getTransaction().commit();
        return layer;
    }
}
