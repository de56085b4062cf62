/*
 * Loads the assembler settings once, when the enum constant is first used, and answers typed
 * values built from them. Every getter goes through get, which prefers a system property with the
 * same key and trims the result. File getters resolve names under the result folder, and
 * withPrefix gathers groups of Hibernate keys. A missing or unreadable properties file fails the
 * initialization of the enum.
 */
package ru.cyneza.geo.assembler.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings of the assembler, from assembler.properties on the class path; a system property of the
 * same name overrides a value.
 */
public enum AssemblerConst {

    INSTANCE;

    private static final String SETTINGS = "/assembler.properties";

    private final Properties settings = new Properties();

    private AssemblerConst() {
        // The leading slash makes the lookup start at the root of the class path rather than in
        // this package.
        InputStream in = AssemblerConst.class.getResourceAsStream(SETTINGS);
        if (in == null) {
            throw new IllegalStateException("No " + SETTINGS + " on the class path");
        }
        try {
            // The inner finally closes the stream even when load fails, and both a read error and
            // a missing file surface as IllegalStateException.
            try {
                settings.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Can't read " + SETTINGS, e);
        }
    }

    private String get(String key) {
        // A system property wins, e.g. -Dassembler.region=... replaces the file value. A key that
        // is set nowhere gives null, and getGeometryVersion then throws NumberFormatException.
        String value = System.getProperty(key, settings.getProperty(key));
        return value == null ? null : value.trim();
    }

    /**
     * The format version written into the geometry file.
     */
    public int getGeometryVersion() {
        return Integer.parseInt(get("assembler.geometry.version"));
    }

    /**
     * Layers whose whole table name matches this expression are left out.
     */
    public String getExcludeLayersRegExp() {
        String regExp = get("assembler.layers.exclude");
        // An unset value becomes the empty string rather than null.
        return regExp == null ? "" : regExp;
    }

    /**
     * The main database: entities (JPA) and the PostGIS layer tables.
     */
    public String getSourceUrl() {
        return get("assembler.source.url");
    }

    public String getSourceUser() {
        return get("assembler.source.user");
    }

    public String getSourcePassword() {
        return get("assembler.source.password");
    }

    /**
     * Hibernate settings of the main database, e.g. hibernate.hbm2ddl.auto, under
     * "assembler.source.jpa.".
     */
    public Properties getSourceJpaProperties() {
        return withPrefix("assembler.source.jpa.");
    }

    /**
     * Packages (with their subpackages) whose entities the JPA units of the assembler hold.
     */
    public String[] getEntityPackages() {
        // Splits on commas together with any spaces around them, e.g. "a.b , c.d" gives {"a.b",
        // "c.d"}; get has already trimmed the ends.
        return get("assembler.jpa.packages").split("\\s*,\\s*");
    }

    /**
     * The folder the assembly is written to: the geometry file, the target database and the files.
     */
    public File getResultDirectory() {
        return new File(get("assembler.result.dir"));
    }

    public File getGeometryFile() {
        // Resolved inside the result folder, e.g. "out" and "geo.bin" give out/geo.bin.
        return new File(getResultDirectory(), get("assembler.geometry.file"));
    }

    public File getFilesDirectory() {
        return new File(getResultDirectory(), get("assembler.files.dir"));
    }

    /**
     * The SQLite database of the assembly; by default a file in the result folder.
     */
    public String getTargetUrl() {
        String url = get("assembler.target.url");
        // An empty or unset URL falls back to the target file in the result folder, e.g. "out" and
        // "assembly.db" give jdbc:sqlite:out/assembly.db with the platform separator.
        if (url == null || url.isEmpty()) {
            url = "jdbc:sqlite:" + new File(getResultDirectory(), get("assembler.target.file")).getPath();
        }
        return url;
    }

    /**
     * The region assembled, as WKT in map coordinates.
     */
    public String getRegion() {
        return get("assembler.region");
    }

    private Properties withPrefix(String prefix) {
        Properties result = new Properties();
        // Two passes: keys from the file first, then system keys. Both passes use get, so a key
        // set in both places takes the system value, and a key set only as a system property is
        // also included. The prefix is stripped, e.g. assembler.source.jpa.hibernate.show_sql
        // becomes hibernate.show_sql.
        for (String key : settings.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                result.setProperty(key.substring(prefix.length()), get(key));
            }
        }
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                result.setProperty(key.substring(prefix.length()), get(key));
            }
        }
        return result;
    }
}
