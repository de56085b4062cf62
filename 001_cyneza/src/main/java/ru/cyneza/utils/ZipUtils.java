package ru.cyneza.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Zip archives in memory.
 */
public class ZipUtils {

    private static final String ENTRY = "data";

    private ZipUtils() {
    }

    /**
     * A zip archive of one entry holding the data.
     */
    public static byte[] zip(byte[] data) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(buffer);
        zip.putNextEntry(new ZipEntry(ENTRY));
        zip.write(data);
        zip.closeEntry();
        zip.close();
        return buffer.toByteArray();
    }

    /**
     * The first entry of a zip archive.
     */
    public static byte[] unZip(byte[] data) throws IOException {
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data));
        if (zip.getNextEntry() == null) {
            throw new IOException("Empty zip archive");
        }
        return IOUtils.toByteArray(zip);
    }
}
