/*
 * Writes byte arrays under names derived from their content, so identical data share one file. It
 * answers the prefix plus that name, which is the path the caller stores.
 */
package ru.cyneza.geo.assembler.utils;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.io.FileUtils;

import ru.cyneza.geo.models.advertisment.position.AdvertismentPosition;

/**
 * Saves the files of advertisement positions into a folder of the assembly, each named by the
 * SHA-1 of its content (so a file given twice is stored once), and answers its path relative to
 * the assembly folder.
 */
public class AssemblyFileSaver implements AdvertismentPosition.FileSaver {

    private final File directory;
    private final String prefix;

    /**
     * @param directory the folder files go to
     * @param prefix    what the answered path starts with, e.g. "files/"
     */
    public AssemblyFileSaver(File directory, String prefix) {
        this.directory = directory;
        this.prefix = prefix;
    }

    @Override
    public String saveFile(byte[] data) {
        return saveFile(data, null);
    }

    @Override
    public String saveFile(byte[] data, String extension) {
        // The name is the 40-digit hex SHA-1 plus an optional extension, and a null or empty
        // extension adds none; e.g. with the prefix "files/", saveFile(data, "png") gives
        // "files/<40 hex>.png".
        String name = sha1(data) + (extension == null || extension.isEmpty() ? "" : "." + extension);
        try {
            File file = new File(directory, name);
            // An existing file with the same name is left untouched, because its name implies the
            // same bytes. FileUtils creates any missing parent folders.
            if (!file.exists()) {
                FileUtils.writeByteArrayToFile(file, data);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Can't save " + name + " in " + directory, e);
        }
        return prefix + name;
    }

    private static String sha1(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                // Each byte becomes two lower-case hex digits, e.g. 0x0a gives "0a", so the name
                // is always 40 characters long.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this is only wrapped to satisfy the
            // checked exception.
            throw new IllegalStateException(e);
        }
    }
}
