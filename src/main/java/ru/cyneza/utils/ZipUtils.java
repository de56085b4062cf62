/*
 * Reads and writes zip archives with java.util.zip and moves bytes with commons-io. The stream
 * variant extracts every entry into a directory tree. The byte-array pair packs a buffer as one
 * entry and reads back the first entry, so unZip(zip(x)) returns x. Each method closes the zip
 * stream it opens, also on failure.
 */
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
 * Zip archives: unpacking a stream into a directory, and packing a byte buffer as a one-entry
 * archive (the layer service's messages).
 */
public class ZipUtils {

    /**
     * Written by zip but never checked by unZip(byte[]), which takes whatever entry comes first.
     */
    private static final String ENTRY_NAME = "data";

    /**
     * Unpacks every entry of the archive under dstDir, creating it and the entries' directories.
     * The stream is closed.
     */
    public static void unZip(InputStream zipStream, File dstDir) throws IOException {
        ZipInputStream zip = new ZipInputStream(zipStream);
        try {
            // Created before reading entries, so an archive with no entries still leaves the
            // directory.
            dstDir.mkdirs();
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(dstDir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // An archive may omit a file's directory entry or list it later, so the parent is
                // created here.
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    // Copies only the current entry, because ZipInputStream reports end of stream
                    // at each entry boundary.
                    IOUtils.copy(zip, out);
                } finally {
                    out.close();
                }
            }
        } finally {
            zip.close();
        }
    }

    /**
     * Same as the File variant, with the destination given as a path.
     */
    public static void unZip(InputStream zipStream, String dstDir) throws IOException {
        unZip(zipStream, new File(dstDir));
    }

    /**
     * Packs the bytes as the single entry of a zip archive.
     */
    public static byte[] zip(byte[] data) throws IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(result);
        zip.putNextEntry(new ZipEntry(ENTRY_NAME));
        zip.write(data);
        zip.closeEntry();
        // Closing writes the archive's central directory; the byte array is complete only after
        // this.
        zip.close();
        return result.toByteArray();
    }

    /**
     * The bytes of the first entry of the archive made by zip(byte[]).
     */
    public static byte[] unZip(byte[] data) throws IOException {
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data));
        try {
            if (zip.getNextEntry() == null) {
                throw new IOException("Empty zip archive");
            }
            // Reads to the end of the first entry; any later entries are ignored.
            return IOUtils.toByteArray(zip);
        } finally {
            zip.close();
        }
    }
}
