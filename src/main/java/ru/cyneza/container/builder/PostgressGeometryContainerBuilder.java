/*
 * Fluent setup for DatabaseGeometryContainer. The setters record which table to use and how to
 * cache and describe it. build looks up the table's geometry column and SRID in PostGIS
 * geometry_columns, then creates the container over the same data source. Table name and database
 * must be set before build; the schema defaults to public.
 */
package ru.cyneza.container.builder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import ru.cyneza.container.GeometryContainer;
import ru.cyneza.container.chachestrategy.BasicCahceEnvelopeStrategy;
import ru.cyneza.geo.assembler.utils.AssemblyDescriptor;
import ru.cyneza.geo.render.geom.DesktopGeometryFactory;

/**
 * Builds a container over one PostGIS table, found in geometry_columns by its database, schema
 * (the table catalog) and name.
 */
public class PostgressGeometryContainerBuilder {

    /**
     * Parameters bind in order: catalog (the database), schema, table. Only the first matching row
     * is used.
     */
    private static final String GEOMETRY_COLUMN_SQL = "select f_geometry_column, srid from geometry_columns"
            + " where f_table_catalog = ? and f_table_schema = ? and f_table_name = ?";

    private final DatabaseDataSource dataSource;
    private final DesktopGeometryFactory geometryFactory;
    private String tableName;
    /**
     * Used as the schema: it fills f_table_schema and is the schema part of the container's table
     * name.
     */
    private String tableCatalog = "public";
    private String tableDatabase;
    /**
     * Expansion 0 by default, so each query loads just its own envelope. Containers built from
     * this builder share this one instance and its record of loaded envelopes.
     */
    private BasicCahceEnvelopeStrategy cacheStrategy = new BasicCahceEnvelopeStrategy(0.0);
    private boolean useFeatureMetaData;
    /**
     * The descriptor's column names decide the id, geo object id and label columns of each row.
     */
    private AssemblyDescriptor layerDescriptor = new AssemblyDescriptor();

    public PostgressGeometryContainerBuilder(DatabaseDataSource dataSource, DesktopGeometryFactory geometryFactory) {
        this.dataSource = dataSource;
        this.geometryFactory = geometryFactory;
    }

    public PostgressGeometryContainerBuilder setTableName(String tableName) {
        this.tableName = tableName;
        return this;
    }

    public PostgressGeometryContainerBuilder setTableCatalog(String tableCatalog) {
        this.tableCatalog = tableCatalog;
        return this;
    }

    public PostgressGeometryContainerBuilder setTableDatabase(String tableDatabase) {
        this.tableDatabase = tableDatabase;
        return this;
    }

    public PostgressGeometryContainerBuilder setCahaceStrategy(BasicCahceEnvelopeStrategy cacheStrategy) {
        this.cacheStrategy = cacheStrategy;
        return this;
    }

    /**
     * With feature metadata each geometry's feature carries the other columns of its row.
     */
    public PostgressGeometryContainerBuilder setUseFeatureMetaData(boolean useFeatureMetaData) {
        this.useFeatureMetaData = useFeatureMetaData;
        return this;
    }

    public PostgressGeometryContainerBuilder setLayerDescriptor(AssemblyDescriptor layerDescriptor) {
        this.layerDescriptor = layerDescriptor;
        return this;
    }

    public GeometryContainer build() throws Exception {
        // Checked before any connection is taken.
        if (tableName == null || tableDatabase == null) {
            throw new IllegalStateException("Table name and database are required");
        }
        Connection connection = dataSource.getConnection();
        try {
            PreparedStatement statement = connection.prepareStatement(GEOMETRY_COLUMN_SQL);
            try {
                statement.setString(1, tableDatabase);
                statement.setString(2, tableCatalog);
                statement.setString(3, tableName);
                ResultSet rs = statement.executeQuery();
                // No row means the table is not registered in geometry_columns under these three
                // names; the text comparison is exact, so case must match.
                if (!rs.next()) {
                    throw new IllegalArgumentException("No geometry column in " + tableDatabase + "." + tableCatalog + "." + tableName);
                }
                // The values are read from rs before the finally blocks close the statement and
                // release the connection. If several geometry columns match, the first row
                // returned is taken.
                return new DatabaseGeometryContainer(dataSource, geometryFactory, tableCatalog, tableName, rs.getString(1), rs.getInt(2),
                        cacheStrategy, useFeatureMetaData, layerDescriptor);
            } finally {
                statement.close();
            }
        } finally {
            // Released even on failure; in keep mode the same connection then serves the
            // container's loads.
            dataSource.release(connection);
        }
    }
}
