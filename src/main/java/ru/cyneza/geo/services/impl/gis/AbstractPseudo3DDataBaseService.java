/*
 * Stores and reads geometry for pseudo-3D rendering in a PostGIS table through JdbcTemplate.
 * buildDataBaseScheme creates the table the other methods use, adding its extra columns when the
 * table is missing. It also rebuilds an id-ordered view that is registered in geometry_columns.
 * get2DGeometry runs the subclass's per-layer SQL inside a bounding envelope and turns each row's
 * WKB into edges tagged with EdgeData. save3DGeometry writes one shifted geometry with its colours
 * and label, and clearByGeoObjectId deletes all rows of one owner.
 */
package ru.cyneza.geo.services.impl.gis;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKBWriter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.postgis.jts.JtsGeometry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

import ru.cyneza.geo.geom.pseudo3d.Edge2D;
import ru.cyneza.geo.services.impl.gis.parameter.Geometry3DParameter;

public abstract class AbstractPseudo3DDataBaseService extends AbstractDataBaseService implements Pseudo3DDataBaseService {

  private static final Logger LOGGER = LoggerFactory.getLogger(AbstractPseudo3DDataBaseService.class);

  private static final String PSEUDO_3D_TABLE = "g_001_pseudo3d";
  private static final String GEOMETRY_TYPE = "GEOMETRY";
  /**
   * The column order here fixes the argument order in the update call of save3DGeometry.
   */
  private static final String PSEUDO_3D_INSERT_SQL = "insert into " + PSEUDO_3D_TABLE
      + " (location, fill_color, stroke_color, type, geometry_id, labelstring, owner_geoobject_id) values(?,?,?,?,?,?,?)";

  private final String pseudo3DSortedView;
  private final List<String> pseudo3DLayers;
  private final Edge2DFactory edge2dFactory;

  public AbstractPseudo3DDataBaseService(final JdbcTemplate jdbcTemplate, final Edge2DFactory edge2dFactory,
                                         final String pseudo3DSortedView, final String[] pseudo3DLayers) {
    super(jdbcTemplate);
    this.edge2dFactory = edge2dFactory;
    this.pseudo3DSortedView = pseudo3DSortedView;
    // Arrays.asList keeps the given order, which sets the order of layers in the result of
    // get2DGeometry.
    this.pseudo3DLayers = Arrays.asList(pseudo3DLayers);
  }

  @Override
  public void buildDataBaseScheme() {
    LOGGER.info("Generate data base scheme");
    // The table is created only once, while the view is rebuilt on every call.
    if (!isTableExists(PSEUDO_3D_TABLE)) {
      createTable();
    }
    updateViews();
  }

  @Override
  public void clearByGeoObjectId(final long ownerGeoObjectId) {
    getJdbcTemplate().update(String.format("delete from %s where owner_geoobject_id=?", PSEUDO_3D_TABLE),
        ownerGeoObjectId);
  }

  private void createTable() {
    // The base table from super.createTable gets the remaining columns added one by one; the
    // insert statement relies on these columns existing.
    super.createTable(PSEUDO_3D_TABLE, GEOMETRY_TYPE);
    getJdbcTemplate().update("alter table g_001_pseudo3d add geometry_id bigint");
    getJdbcTemplate().update("alter table g_001_pseudo3d add geoobjectid bigint");
    getJdbcTemplate().update("alter table g_001_pseudo3d add fill_color varchar(255)");
    getJdbcTemplate().update("alter table g_001_pseudo3d add stroke_color varchar(255)");
    getJdbcTemplate().update("alter table g_001_pseudo3d add labelstring varchar(255)");
    getJdbcTemplate().update("alter table g_001_pseudo3d add type varchar(255)");
    getJdbcTemplate().update("alter table g_001_pseudo3d add owner_geoobject_id bigint");
  }

  private void updateViews() {
    // Dropping first means the view is always created from scratch, whatever definition existed
    // before.
    getJdbcTemplate().update("drop view IF EXISTS " + pseudo3DSortedView);
    getJdbcTemplate().update(
      new StringBuilder()
        .append("create OR REPLACE view ")
        .append(pseudo3DSortedView)
        .append(" as select * from ")
        .append(PSEUDO_3D_TABLE)
        .append(" order by id asc").toString());
    // Deleting the old registration before inserting keeps exactly one geometry_columns row for
    // the view across repeated calls. The row declares column location, 2 dimensions and SRID
    // 3395, matching what save3DGeometry writes.
    getJdbcTemplate()
        .update("delete from geometry_columns where f_table_schema=? and f_table_name=?",
          new Object[] {"public", pseudo3DSortedView});
    getJdbcTemplate()
        .update("INSERT INTO geometry_columns(f_table_catalog, f_table_schema, f_table_name, "
            + "f_geometry_column, coord_dimension, srid, type) VALUES (?,?,?,?,?,?,?)",
          new Object[] {"", "public", pseudo3DSortedView, "location", 2, (short) 3395, GEOMETRY_TYPE});
  }

  @Override
  public List<Edge2D[]> get2DGeometry(final Envelope bounds) {
    // Edges are appended layer by layer, so the result is ordered by layer first and then by the
    // row order each query returns.
    final List<Edge2D[]> result = new LinkedList<>();

    // The envelope is converted once and bound as the only parameter of every layer's query, so
    // getSql must return SQL with exactly one placeholder.
    final JtsGeometry geoRestriction = asPgGeom(bounds);
    for (final String layerName : pseudo3DLayers) {
      LOGGER.info("Loading geometry of " + layerName + "...");
      // A new mapper, and so a new set of processed ids, is made for each layer, so duplicates are
      // detected only within one layer's result.
      final List<Edge2D[]> edges = getJdbcTemplate().query(getSql(layerName),
        new Object[] { geoRestriction }, new RowMapper() {

          // Геометрия может встретиться повторно, повторы пропускаются
          Set<Long> processed = new HashSet<>();

          @Override
          public Object mapRow(final ResultSet rs, final int rowNum) throws SQLException {
            final long geometryId = rs.getLong("id");
            final String labelString = rs.getString("labelstring");

            // Height and code are read as objects so that SQL NULL stays null; EdgeData then falls
            // back to its default height.
            final Double height = (Double) rs.getObject("height");
            final String layer = (String) rs.getObject("code");

            if (processed.contains(geometryId)) {
              LOGGER.warn("Geometry with id#" + geometryId + " processed twice, skipped...");
              // A skipped row is mapped to null, which the loop after the query filters out.
              return null;
            } else {
              processed.add(geometryId);
            }

            final Edge2D[] generatedEdges = edge2dFactory.create((byte[])rs.getObject("location"));
            for (int i = 0; i < generatedEdges.length; i++) {
              // Each edge gets its own EdgeData instance holding identical values, so all edges of
              // one geometry carry the same id, height, label and layer.
              final EdgeData edgeData = new EdgeData(geometryId, height, labelString, layer);
              generatedEdges[i].setUserData(edgeData);
            }
            return generatedEdges;
          }
        });

      for (final Edge2D[] edge : edges) {
        if (edge != null) {
          result.add(edge);
        }
      }
    }

    return result;
  }

  /**
   * Subclasses supply per-layer SQL with one geometry parameter, returning the columns id,
   * labelstring, height, code and location as WKB bytes.
   */
  protected abstract String getSql(final String layerName);

  @Override
  public void save3DGeometry(final Geometry3DParameter parameterObject) {

    final Geometry toSave;
    try {
      // Writing and rereading WKB yields a new Geometry, so setting the SRID below leaves the
      // parameter's geometry untouched. The default WKBWriter writes two dimensions, so any Z
      // values are dropped.
      toSave = new WKBReader().read(new WKBWriter().write(parameterObject.getShiftGeometry()));
    } catch (ParseException e) {
      // ParseException is a checked exception, so it is rethrown unchecked and aborts the save.
      throw new RuntimeException(e);
    }

    // SRID 3395 matches the one registered for the view in geometry_columns.
    toSave.setSRID(3395);
    final JtsGeometry pgGeomToSave = new JtsGeometry(toSave);

    getJdbcTemplate().update(PSEUDO_3D_INSERT_SQL,
      pgGeomToSave, parameterObject.getFillColor(), parameterObject.getStorkeColor(), parameterObject.getType(),
      parameterObject.getGeometryId(), parameterObject.getLabel(), parameterObject.getOwnerGeoObjectId()
    );
  }

}
