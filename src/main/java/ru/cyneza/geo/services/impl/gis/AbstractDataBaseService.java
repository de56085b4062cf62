/*
 * Base for the GIS database services. It holds the JdbcTemplate that subclasses query through. Its
 * helpers check for a table in the current schema, create a geometry table and pass a bounding box
 * as a PostGIS polygon, all in SRID 3395.
 */
package ru.cyneza.geo.services.impl.gis;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Polygon;

import org.postgis.jts.JtsGeometry;
import org.springframework.jdbc.core.JdbcTemplate;

import ru.cyneza.geo.utils.GisUtils;

/**
 * JDBC access to the spatial tables (PostGIS, EPSG:3395).
 */
public abstract class AbstractDataBaseService {

  private static final int SRID = 3395;

  private final JdbcTemplate jdbcTemplate;

  public AbstractDataBaseService(final JdbcTemplate jdbcTemplate) {
    this.jdbcTemplate = jdbcTemplate;
  }

  protected JdbcTemplate getJdbcTemplate() {
    return jdbcTemplate;
  }

  protected boolean isTableExists(final String table) {
    // table_name is matched exactly as given, and PostgreSQL keeps unquoted names in lower case,
    // so pass the name in lower case.
    return jdbcTemplate.queryForObject(
        "select count(*) from information_schema.tables where table_schema = current_schema() and table_name = ?",
        Integer.class, table) > 0;
  }

  /**
   * A table with the key "id" and the geometry column "location" of the given type.
   */
  protected void createTable(final String table, final String geometryType) {
    // For example, createTable("pieces", "POLYGON") runs "create table pieces (id bigserial
    // primary key, location geometry(POLYGON, 3395))".
    jdbcTemplate.update("create table " + table + " (id bigserial primary key, location geometry("
        + geometryType + ", " + SRID + "))");
  }

  /**
   * The envelope as a PostGIS polygon parameter.
   */
  protected JtsGeometry asPgGeom(final Envelope envelope) {
    final Polygon polygon = GisUtils.createPolygon(envelope);
    // The SRID has to match the columns' 3395, because PostGIS refuses to compare geometries of
    // different SRIDs.
    polygon.setSRID(SRID);
    return new JtsGeometry(polygon);
  }
}
