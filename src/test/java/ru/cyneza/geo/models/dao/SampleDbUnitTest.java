/*
 * Checks what SampleDbUnit prepares for its subclasses: the sample-unit system property and a
 * logger named after the running class. It also checks the TestUtils helpers that build the sample
 * database and copy shapefile samples into a directory.
 */
package ru.cyneza.geo.models.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

import javax.persistence.EntityManagerFactory;

import org.junit.Test;

import ru.cyneza.geo.TestUtils;
import ru.cyneza.geo.dao.ejb3.Ejb3DaoManager;

/**
 * SampleDbUnit: its subclasses run with the sample-unit switch on; the sample database and the
 * shapefile samples come from TestUtils.
 */
public class SampleDbUnitTest extends SampleDbUnit {

    @Test
    public void runsWithTheSampleSwitchOnTheSampleDatabase() {
        assertEquals("true", System.getProperty("4geo.persistent.use.sampleunit"));
        // The logger is named after the concrete subclass, not after SampleDbUnit.
        assertEquals(SampleDbUnitTest.class.getName(), logger.getName());
        EntityManagerFactory emf = TestUtils.createEMFForSampleDb();
        Ejb3DaoManager daoManager = new Ejb3DaoManager(emf.createEntityManager());
        // The first town returned from the sample database must be this one, so changing the
        // sample's towns breaks the test.
        assertEquals("Новокузнецк", daoManager.getTownDao().findAll().get(0).getName());
        daoManager.close();
        emf.close();
    }

    @Test
    public void copiesShapefileSamplesAndGivesNullForAMissingOne() throws Exception {
        File dir = TestUtils.getShpSamplesDirectory("buildings");
        String[] files = dir.list();
        // list() gives no promised order, so the names are sorted before comparing.
        Arrays.sort(files);
        assertEquals(Arrays.asList("buildings.dbf", "buildings.shp", "buildings.shx"), Arrays.asList(files));
        DataInputStream shp = new DataInputStream(new FileInputStream(new File(dir, "buildings.shp")));
        // readInt reads big-endian, so this compares the copied file's first four bytes with the
        // expected header value and shows the copy has content.
        assertEquals(9994, shp.readInt());
        shp.close();
        // An unknown sample name gives null rather than an empty directory.
        assertNull(TestUtils.getShpSamplesDirectory("nosuch"));
    }
}
