/*
 * Holds a fixed list of table names and builds a parameterized geometry query for one of them
 * only.
 */
package ru.cyneza.geo.spatial;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The tables of the spatial database and the query that reads a geometry from one of them: the
 * geometry id is its only parameter, the geometry comes back as PostGIS binary in "location".
 */
public class SpatialQueryBuilder {

    private final List<String> spatialTables;

    public SpatialQueryBuilder(String... spatialTables) {
        // Copied, then wrapped, so neither the caller's array nor callers of getSpatialTable can
        // change the list.
        this.spatialTables = Collections.unmodifiableList(new ArrayList<String>(Arrays.asList(spatialTables)));
    }

    public List<String> getSpatialTable() {
        return spatialTables;
    }

    /**
     * The query of a known table; any other name is refused, so no text of the caller reaches the
     * SQL.
     */
    public String get(String table) {
        // The match is exact and case-sensitive: with tables {"roads"}, get("roads") ends "FROM
        // roads WHERE id = ?", while get("Roads") throws.
        if (!spatialTables.contains(table)) {
            throw new IllegalArgumentException("Unknown spatial table: " + table);
        }
        return "SELECT ST_AsBinary(location) AS location FROM " + table + " WHERE id = ?";
    }
}
