package ru.cyneza.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * ZIP archives: a byte array packed as the single entry of an archive and back, and an archive
 * unpacked into a folder.
 */
public class ZipUtils {

    private static final String ENTRY_NAME = "data";

    public static byte[] zip(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry(ENTRY_NAME));
        zip.write(data);
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }

    /**
     * The content of the archive's first entry.
     */
    public static byte[] unZip(byte[] zipped) throws IOException {
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(zipped));
        try {
            if (zip.getNextEntry() == null) {
                throw new IOException("Empty zip archive");
            }
            return IOUtils.toByteArray(zip);
        } finally {
            zip.close();
        }
    }

    public static void unZip(InputStream zipped, String dstDir) throws IOException {
        unZip(zipped, new File(dstDir));
    }

    /**
     * Every entry goes to its path under dstDir, which is created if missing.
     */
    public static void unZip(InputStream zipped, File dstDir) throws IOException {
        ZipInputStream zip = new ZipInputStream(zipped);
        try {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(dstDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    IOUtils.copy(zip, out);
                } finally {
                    out.close();
                }
            }
        } finally {
            zip.close();
        }
    }
}
