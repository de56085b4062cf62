/*
 * Loads the geometries of one PostGIS table on demand and keeps them by id, together with each
 * row's non-geometry columns. query asks the cache strategy whether its envelope is already
 * covered. If it is not, query loads the strategy's envelope, then filters everything kept by
 * envelope intersection. getGeometries loads the whole table once, and after that no query goes to
 * the database. Rows whose id is already kept are skipped, so overlapping loads add only new
 * geometries.
 */
package ru.cyneza.container.builder;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.io.WKBReader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.cyneza.container.GeometryContainer;
import ru.cyneza.container.chachestrategy.BasicCahceEnvelopeStrategy;
import ru.cyneza.geo.assembler.utils.AssemblyDescriptor;
import ru.cyneza.geo.geom.AbstractGeometry;
import ru.cyneza.geo.geom.Geometry;
import ru.cyneza.geo.geom.feature.Feature;
import ru.cyneza.geo.render.geom.DesktopGeometryFactory;

/**
 * The geometries of one PostGIS table, loaded by envelope as the cache strategy says and kept by
 * id. Each row's other columns are its attributes.
 */
class DatabaseGeometryContainer implements GeometryContainer {

    /**
     * Alias of the WKB copy of the geometry column; both it and the geometry column are left out
     * of each attribute row.
     */
    private static final String WKB_COLUMN = "wkb__";

    private final DatabaseDataSource dataSource;
    private final DesktopGeometryFactory geometryFactory;
    private final String table;
    private final String geometryColumn;
    /**
     * SRID given to the query envelope, as the builder found it in geometry_columns.
     */
    private final int srid;
    private final BasicCahceEnvelopeStrategy cacheStrategy;
    private final boolean useFeatureMetaData;
    private final AssemblyDescriptor descriptor;
    /**
     * The LinkedHashMap keeps the order in which rows were first read, which is the order query
     * and getGeometries return.
     */
    private final Map<Long, Geometry<?>> geometries = new LinkedHashMap<Long, Geometry<?>>();
    private final Map<Long, Map<String, Object>> attributes = new HashMap<Long, Map<String, Object>>();
    /**
     * Set after a full-table load; from then on query reads only what is kept.
     */
    private boolean allLoaded;

    DatabaseGeometryContainer(DatabaseDataSource dataSource, DesktopGeometryFactory geometryFactory, String schema, String table,
            String geometryColumn, int srid, BasicCahceEnvelopeStrategy cacheStrategy, boolean useFeatureMetaData,
            AssemblyDescriptor descriptor) {
        this.dataSource = dataSource;
        this.geometryFactory = geometryFactory;
        // Schema and table are quoted separately, so names with dots or capitals survive; quote
        // doubles any embedded double quote.
        this.table = quote(schema) + "." + quote(table);
        this.geometryColumn = geometryColumn;
        this.srid = srid;
        this.cacheStrategy = cacheStrategy;
        this.useFeatureMetaData = useFeatureMetaData;
        this.descriptor = descriptor;
    }

    @Override
    public Collection<Geometry<?>> getGeometries() {
        if (!allLoaded) {
            load(null);
            allLoaded = true;
        }
        // A copy, so the caller can change it without touching the kept map.
        return new ArrayList<Geometry<?>>(geometries.values());
    }

    @Override
    public List<Geometry<?>> query(Envelope envelope) {
        // With expansion 0, after a query over 0..10 a query over 2..8 is covered and reads
        // nothing, while one over 5..15 loads 5..15.
        if (!allLoaded && !cacheStrategy.isLoaded(envelope)) {
            load(cacheStrategy.load(envelope));
        }
        List<Geometry<?>> result = new ArrayList<Geometry<?>>();
        // The filter scans everything kept, not just the latest load, so geometries from earlier
        // loads in the area are found too.
        for (Geometry<?> g : geometries.values()) {
            if (g.getJtsGeometry().getEnvelopeInternal().intersects(envelope)) {
                result.add(g);
            }
        }
        return result;
    }

    @Override
    public Object getAttributeValue(long geometryId, String attribute) {
        // Null both for an unknown id and for a column that is null or absent in the row.
        Map<String, Object> row = attributes.get(geometryId);
        return row == null ? null : row.get(attribute);
    }

    private void load(Envelope envelope) {
        // With a null envelope the whole table is read; rows with a null geometry are never read.
        // ST_AsBinary gives the WKB that the JTS reader parses.
        StringBuilder sql = new StringBuilder("select *, ST_AsBinary(").append(quote(geometryColumn)).append(") as ")
                .append(WKB_COLUMN).append(" from ").append(table).append(" where ").append(quote(geometryColumn))
                .append(" is not null");
        if (envelope != null) {
            // && is the PostGIS bounding-box overlap test, so a row comes back when its box meets
            // the envelope; query then filters again by envelope.
            sql.append(" and ").append(quote(geometryColumn)).append(" && ST_MakeEnvelope(?, ?, ?, ?, ?)");
        }
        try {
            Connection connection = dataSource.getConnection();
            try {
                PreparedStatement statement = connection.prepareStatement(sql.toString());
                try {
                    if (envelope != null) {
                        statement.setDouble(1, envelope.getMinX());
                        statement.setDouble(2, envelope.getMinY());
                        statement.setDouble(3, envelope.getMaxX());
                        statement.setDouble(4, envelope.getMaxY());
                        // The fifth parameter gives the envelope the table's SRID, so both sides
                        // of the overlap test are in one coordinate system.
                        statement.setInt(5, srid);
                    }
                    read(statement.executeQuery());
                } finally {
                    statement.close();
                }
            } finally {
                // Runs even when the query fails; in keep mode the connection stays open for the
                // next load.
                dataSource.release(connection);
            }
        } catch (Exception e) {
            // Any failure, SQL or WKB parsing, reaches the caller as IllegalStateException; rows
            // read before it stay kept.
            throw new IllegalStateException("Can't load geometries of " + table + ": " + e.getMessage(), e);
        }
    }

    private void read(ResultSet rs) throws Exception {
        WKBReader wkb = new WKBReader();
        ResultSetMetaData meta = rs.getMetaData();
        while (rs.next()) {
            // The id column named by the descriptor is the key; a row whose id is already kept is
            // skipped whole, so the first version read wins.
            long id = rs.getLong(descriptor.getIdColumn());
            if (geometries.containsKey(id)) {
                continue;
            }
            Map<String, Object> row = new HashMap<String, Object>();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                // Labels are used, so attributes are keyed by alias. The geometry column comes
                // from select * and its WKB copy from the alias; both are dropped.
                String column = meta.getColumnLabel(i);
                if (!column.equals(geometryColumn) && !column.equals(WKB_COLUMN)) {
                    row.put(column, rs.getObject(i));
                }
            }
            Geometry<?> geometry = geometryFactory.create(id, wkb.read(rs.getBytes(WKB_COLUMN)));
            Object geoObjectId = row.get(descriptor.getGeoObjectIdColumn());
            // Only a numeric value sets the geo object id; a null or text value leaves it unset.
            if (geoObjectId instanceof Number) {
                geometry.setGeoObjectId(((Number) geoObjectId).longValue());
            }
            Object label = row.get(descriptor.getLabelColumn());
            if (label != null) {
                geometry.setLabelString(label.toString());
            }
            // The feature copies the row (see RowFeature), so the feature's map and the attribute
            // map can change independently.
            if (useFeatureMetaData && geometry instanceof AbstractGeometry) {
                ((AbstractGeometry<?>) geometry).setFeature(new RowFeature(row));
            }
            geometries.put(id, geometry);
            attributes.put(id, row);
        }
    }

    private static final class RowFeature implements Feature {
        private static final long serialVersionUID = 1L;
        private final HashMap<String, Object> attributes;

        RowFeature(Map<String, Object> attributes) {
            this.attributes = new HashMap<String, Object>(attributes);
        }

        @Override
        public Map<String, Object> getAttributes() {
            return attributes;
        }
    }

    private static String quote(String name) {
        // For example, my"t becomes "my""t": the embedded quote is doubled and the whole name is
        // wrapped in double quotes.
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
