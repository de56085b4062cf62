package ru.cyneza.geo.services.portal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;

import org.junit.Test;

import ru.cyneza.geo.imaging.manip.ImageManipulatorFactory;
import ru.cyneza.geo.services.ImageService;
import ru.cyneza.geo.services.SimpleImageManager;
import ru.cyneza.geo.services.ZipService;
import ru.cyneza.geo.services.filestorage.FileStorageService;
import ru.cyneza.geo.web.errors.NotFoundException;

/**
 * The image services the components take by id, over the file storage stand-in, and the image
 * manipulations they rest on.
 */
public class ImageServicesTest extends PortalServicesTestBase {

    @Test
    public void avatarIsStoredInEachSizeAndReadBackByItsUrl() throws Exception {
        ImageService avatars = service("avatarImageService", ImageService.class);
        // A fresh id, so no image from an earlier run answers.
        long id = System.nanoTime();
        avatars.createImage(id, png(400, 300, Color.BLUE));

        // The metadata cache is dropped, so the sizes come from the stored metadata files.
        avatars.removeImage(id);
        // The sizes keep the 4:3 shape of the 400x300 source. For small, 72 wide gives 72 * 300 /
        // 400 = 54 high, and micro, 24 wide, is 18 high.
        assertEquals(24, avatars.getSize(id, "micro").getWidth());
        assertEquals(54, avatars.getSize(id, "small").getHeight());
        assertEquals(200, avatars.getSize(id, "medium").getWidth());
        assertEquals("image/png", avatars.getContentType(id, "small"));

        String url = avatars.getURL(id, "small");
        // The URL is built from the size name and the png extension under the storage's get path
        // for portal/images.
        assertEquals("http://127.0.0.1:8181/get/portal/images/" + id + "_small.png", url);
        BufferedImage stored = ImageIO.read(new URL(url));
        assertEquals(72, stored.getWidth());
        // (36, 27) is the centre of the 72x54 small image, far from any edge that resampling might
        // blend.
        assertEquals(Color.BLUE.getRGB(), stored.getRGB(36, 27));
        assertTrue(avatars.isExistsImage(id, "medium"));

        // An image nobody stored has unknown metadata and does not exist.
        assertEquals("unknown", avatars.getMetadata(id + 1, "small").getFormat());
        assertFalse(avatars.isExistsImage(id + 1, "small"));
    }

    @Test
    public void panoramaPreviewIsCroppedToItsSize() throws Exception {
        ImageService images = service("imageService", ImageService.class);
        long id = System.nanoTime();
        images.createImage(id, png(600, 600, Color.GREEN));
        BufferedImage small = ImageIO.read(new URL(images.getURL(id, "small")));
        // A square 600x600 source comes back as 235x110, so the preview is cut to that shape
        // rather than scaled whole.
        assertEquals(235, small.getWidth());
        assertEquals(110, small.getHeight());
    }

    @Test
    public void fileStorageSavesReadsAndTellsWhatItHolds() throws Exception {
        FileStorageService storage = service(FileStorageService.class);
        byte[] content = "contents".getBytes(StandardCharsets.UTF_8);
        storage.save("portal", "files", "a.txt", content);
        assertArrayEquals(content, storage.read("portal", "files", "a.txt"));
        assertTrue(storage.isExist("portal", "files", "a.txt"));
        assertFalse(storage.isExist("portal", "files", "b.txt"));
        assertFalse(storage.isExist("http://127.0.0.1:8181/get/portal/files/b.txt"));
        try {
            storage.read("portal", "files", "b.txt");
            fail("A missing file is no content");
        } catch (NotFoundException expected) {
            // The storage answered 404.
        }
    }

    @Test
    public void manipulationsChangeTheImageAndTheWatermarkGoesToTheCorner() throws IOException {
        byte[] original = png(400, 300, Color.WHITE);
        // The four numbers are read as two corners: 110 - 10 = 100 wide and 70 - 20 = 50 high.
        assertSize(100, 50, ImageManipulatorFactory.manipulate(original, ImageManipulatorFactory.crop(10, 20, 110, 70), "png"));
        assertSize(50, 40, ImageManipulatorFactory.manipulate(original, ImageManipulatorFactory.resize(50, 40), "png"));
        // The longer side is fitted to 100 and the aspect is kept, so 400x300 becomes 100x75.
        assertSize(100, 75, ImageManipulatorFactory.manipulate(original, ImageManipulatorFactory.resizeByMaxSize(100), "png"));
        // Gives exactly 80x80 from a 4:3 source, so part of the image is cut away as well as
        // scaled.
        assertSize(80, 80, ImageManipulatorFactory.manipulate(original,
                ImageManipulatorFactory.cropAndResizeManipulator(80, 80), "png"));

        // The mark is 20% of the shorter side high (60 of 300), so 120 wide, 10% of its size from
        // the corner: at x 268..388, y 234..294.
        BufferedImage mark = ImageIO.read(new ByteArrayInputStream(png(100, 50, Color.RED)));
        BufferedImage marked = ImageIO.read(new ByteArrayInputStream(ImageManipulatorFactory.manipulate(original,
                ImageManipulatorFactory.addWaterMark(mark), "png")));
        // (328, 264) lies inside the mark at x 268..388, y 234..294. The centre (200, 150) and the
        // margin pixel (395, 298) are outside it and stay white.
        assertEquals(Color.RED.getRGB(), marked.getRGB(328, 264));
        assertEquals(Color.WHITE.getRGB(), marked.getRGB(200, 150));
        assertEquals(Color.WHITE.getRGB(), marked.getRGB(395, 298));

        try {
            // Bytes that ImageIO can't read make manipulate throw IOException.
            ImageManipulatorFactory.manipulate("no image".getBytes(StandardCharsets.UTF_8),
                    ImageManipulatorFactory.resize(10, 10), "png");
            fail("Bytes that are no image can't be changed");
        } catch (IOException expected) {
            // Unknown image format.
        }
    }

    @Test
    public void localImageIsKeptAndFoundByName() throws IOException {
        // The source file is written under target, so each run overwrites the same file.
        File image = new File("target/services-logo.png");
        FileUtils.writeByteArrayToFile(image, png(10, 10, Color.RED));
        SimpleImageManager images = service(SimpleImageManager.class);
        String name = "logo" + System.nanoTime();
        images.saveImage(image, name);
        File found = images.getImageByName(name);
        // The copy lands in the webapp copy under images/local, in a folder named after the image,
        // with the png extension.
        assertEquals(new File(webapp, "images/local/" + name + "/" + name + ".png").getAbsoluteFile(),
                found.getAbsoluteFile());
        assertArrayEquals(FileUtils.readFileToByteArray(image), FileUtils.readFileToByteArray(found));
        // An unknown name gives null rather than an exception.
        assertNull(images.getImageByName("no-such-image"));
    }

    @Test
    public void archiveIsUnpackedInsideTheFolderOnly() throws IOException {
        File archive = new File("target/services-archive.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            // No entry for the folder "docs" itself.
            zip.putNextEntry(new ZipEntry("docs/readme.txt"));
            zip.write("read me".getBytes(StandardCharsets.UTF_8));
            // This entry's path climbs out with "..". The assertion below checks that unpacking
            // stays inside the target folder.
            zip.putNextEntry(new ZipEntry("../outside.txt"));
            zip.write("escaped".getBytes(StandardCharsets.UTF_8));
        }
        File folder = new File("target/services-unzipped/" + System.nanoTime());
        service(ZipService.class).unZipToFolder(archive.getPath(), folder.getPath());
        assertEquals("read me", FileUtils.readFileToString(new File(folder, "docs/readme.txt"), StandardCharsets.UTF_8));
        // The folder's parent is target/services-unzipped, where "../outside.txt" would land if
        // its path were followed.
        assertFalse(new File(folder.getParentFile(), "outside.txt").exists());
    }

    /**
     * Decodes the bytes, so the sizes checked are those of the encoded image and not just what the
     * manipulator claims.
     */
    private static void assertSize(int width, int height, byte[] image) throws IOException {
        BufferedImage read = ImageIO.read(new ByteArrayInputStream(image));
        assertEquals(width, read.getWidth());
        assertEquals(height, read.getHeight());
    }

    /**
     * Fills the whole image with one colour. PNG is lossless, so every pixel reads back with
     * exactly that colour.
     */
    static byte[] png(int width, int height, Color color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
