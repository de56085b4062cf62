/*
 * Static file-system helpers: joining path parts, reserving fresh temp names and directories, and
 * copying a directory tree out of a file: or jar: URL. combineAll does the joining for every
 * combine overload. It walks the parts once, trimming separators where two parts meet and writing
 * exactly one between them.
 */
package ru.cyneza.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * File and path helpers.
 */
public class IO {

    /**
     * Joins the parts with the file separator, keeping exactly one separator between two parts:
     * ("/tmp/", "/a", "b") gives "/tmp/a/b". Parts that are empty or only separators are skipped.
     */
    public static String combineAll(String... parts) {
        // Uses the platform separator, which is '\' on Windows and '/' elsewhere.
        return combineAll(File.separatorChar, parts);
    }

    /**
     * Joins the parts with the given separator, keeping exactly one separator between two parts:
     * ('/', "http://host/img", "/", "1_logo.png") gives "http://host/img/1_logo.png". A leading
     * separator of the first part and a trailing one of the last part are kept.
     */
    public static String combineAll(char separator, String... parts) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            // Null parts are skipped like empty ones.
            if (part == null) {
                continue;
            }
            int begin = 0;
            int end = part.length();
            // Leading separators are stripped only once something has been written, so an absolute
            // first part such as "/tmp" keeps its root.
            if (result.length() > 0) {
                while (begin < end && part.charAt(begin) == separator) {
                    begin++;
                }
            }
            // Trailing separators are stripped from every part but the last, so a final "dir/"
            // keeps its slash.
            if (i < parts.length - 1) {
                while (end > begin && part.charAt(end - 1) == separator) {
                    end--;
                }
            }
            // A part that trims to nothing adds nothing, except as the first part written: ('/',
            // "/", "a") gives "/a", because the lone "/" is kept as the root.
            if (begin == end) {
                if (result.length() == 0 && part.length() > 0) {
                    result.append(separator);
                }
                continue;
            }
            // A separator is added only when the result doesn't already end in one, as it does
            // after a root-only first part.
            if (result.length() > 0 && result.charAt(result.length() - 1) != separator) {
                result.append(separator);
            }
            // Appends only the trimmed range from begin to end of the part.
            result.append(part, begin, end);
        }
        return result.toString();
    }

    /**
     * The same as combineAll with these two parts and the platform separator.
     */
    public static String combinePaths(String first, String second) {
        return combineAll(first, second);
    }

    /**
     * The separator comes last here, but first in combineAll.
     */
    public static String combinePaths(String first, String second, char separator) {
        return combineAll(separator, first, second);
    }

    /**
     * Creates a new empty directory in the system temp directory, named prefix + random + suffix.
     */
    public static File createTempDir(String prefix, String suffix) {
        File dir = generateTempFile(prefix, suffix);
        // mkdirs() returns false when the directory already exists or cannot be made, and both
        // cases throw.
        if (!dir.mkdirs()) {
            throw new IllegalStateException("Can't create directory " + dir);
        }
        return dir;
    }

    /**
     * A path in the system temp directory, named prefix + random + suffix, that does not exist
     * yet; nothing is created.
     */
    public static File generateTempFile(String prefix, String suffix) {
        try {
            // createTempFile reserves a unique name by creating an empty file. Deleting that file
            // leaves only the name, so the caller must create the file or directory itself.
            File file = File.createTempFile(prefix, suffix);
            if (!file.delete()) {
                throw new IllegalStateException("Can't free temp name " + file);
            }
            return file;
        } catch (IOException e) {
            throw new IllegalStateException("Can't create temp file", e);
        }
    }

    /**
     * Copies the directory at the URL (a file: URL or a directory inside a jar: URL) with all its
     * content into dst.
     */
    public static void copyDirectoryFromURLToFile(URL url, File dst) throws IOException {
        // A file: URL is copied by Commons IO. Any other URL is opened as a JarURLConnection, so
        // it must be a jar: URL.
        if ("file".equals(url.getProtocol())) {
            try {
                FileUtils.copyDirectory(new File(url.toURI()), dst);
            } catch (URISyntaxException e) {
                throw new IOException("Bad directory URL " + url, e);
            }
            return;
        }
        JarURLConnection connection = (JarURLConnection) url.openConnection();
        String prefix = connection.getEntryName();
        // A null entry name means the URL names the jar itself, so every entry is copied.
        // Appending "/" keeps "img" from also matching "images/..." and makes the rest of each
        // name a path relative to dst.
        if (prefix == null) {
            prefix = "";
        } else if (!prefix.endsWith("/")) {
            prefix = prefix + "/";
        }
        JarFile jar = connection.getJarFile();
        Enumeration<JarEntry> entries = jar.entries();
        while (entries.hasMoreElements()) {
            JarEntry entry = entries.nextElement();
            // Skips entries outside the directory, and the directory's own entry, whose relative
            // name would be empty.
            if (!entry.getName().startsWith(prefix) || entry.getName().length() == prefix.length()) {
                continue;
            }
            File target = new File(dst, entry.getName().substring(prefix.length()));
            if (entry.isDirectory()) {
                target.mkdirs();
            } else {
                // Parent directories are made first, since a jar may list a file before its
                // directory entry, or with none.
                target.getParentFile().mkdirs();
                InputStream input = jar.getInputStream(entry);
                try {
                    FileUtils.copyInputStreamToFile(input, target);
                } finally {
                    // Closes the entry stream even when copying fails. closeQuietly ignores errors
                    // thrown by close.
                    IOUtils.closeQuietly(input);
                }
            }
        }
    }
}
