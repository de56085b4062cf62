/*
 * Builds an encrypted Derby database in a temporary gis directory and shuts it down. It then packs
 * the directory into an in-memory zip and passes that stream to the inherited init(InputStream).
 * Finally it reads the saved town through the entityManagerFactory that init sets up. Extending
 * CustomSampleEMFUnit gives the test direct access to init, the password property name and the
 * factory field.
 */
package ru.cyneza.geo.models.dao;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.junit.Test;

import ru.cyneza.geo.TestUtils;
import ru.cyneza.geo.models.geoobject.Town;

/**
 * CustomSampleEMFUnit.init(InputStream): a caller's zip holding an encrypted database in "gis/" is
 * opened with the boot password of the setting 4geo.sampledb.bootPassword.
 */
public class CustomSampleEMFUnitTest extends CustomSampleEMFUnit {

    @Test
    public void opensACallersZipStreamAsTheSampleDatabase() throws Exception {
        // Keeps a password supplied from outside; otherwise sets one, because the database is
        // encrypted with whatever value the property holds when it is created.
        if (System.getProperty(BOOT_PASSWORD_PROPERTY) == null) {
            System.setProperty(BOOT_PASSWORD_PROPERTY, "key-of-the-test-db");
        }
        File dir = new File(TestUtils.getTempDirForDb(), "gis");
        EntityManagerFactory emf = TestUtils.createEntityManagerFactory(dir.getPath()
                + ";dataEncryption=true;bootPassword=" + System.getProperty(BOOT_PASSWORD_PROPERTY));
        EntityManager em = emf.createEntityManager();
        em.getTransaction().begin();
        Town town = new Town();
        town.setName("Кемерово");
        em.persist(town);
        em.getTransaction().commit();
        emf.close();
        // Derby releases a database's files only on shutdown, which always ends in an
        // SQLException; state 08006 marks a single database shut down normally.
        try {
            DriverManager.getConnection("jdbc:derby:" + dir + ";shutdown=true");
        } catch (SQLException e) {
            assertEquals("08006", e.getSQLState());
        }

        // Zipping relative to the parent directory makes every entry start with gis/, where init
        // looks for the database.
        init(new ByteArrayInputStream(zip(dir.getParentFile(), dir)));
        em = entityManagerFactory.createEntityManager();
        assertEquals("Кемерово", em.find(Town.class, town.getId()).getName());
        em.close();
        entityManagerFactory.close();
    }

    private static byte[] zip(File root, File dir) throws IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(result);
        addTo(zip, root, dir);
        zip.close();
        return result.toByteArray();
    }

    private static void addTo(ZipOutputStream zip, File root, File file) throws IOException {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                addTo(zip, root, child);
            }
            return;
        }
        // Entry names are paths relative to root: with root /tmp/x, the file /tmp/x/gis/sub/f
        // becomes gis/sub/f. Only files get entries; directories are just walked.
        zip.putNextEntry(new ZipEntry(root.toURI().relativize(file.toURI()).getPath()));
        zip.write(Files.readAllBytes(file.toPath()));
        zip.closeEntry();
    }
}
