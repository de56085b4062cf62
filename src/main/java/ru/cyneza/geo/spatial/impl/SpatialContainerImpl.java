/*
 * Implements the spatial container by asking a remote spatial web service for ids and a table
 * name, then loading the geometry itself from the spatial database over JDBC and parsing its
 * PostGIS binary form into JTS. Each lookup follows the same path: call a service method, decode
 * the reply as a string map, require the expected keys, else return null. resolve reuses
 * geometryById and converts the JTS result into the project's geometry type. The SRID is fixed and
 * the table lists come from configuration and the query builder.
 */
package ru.cyneza.geo.spatial.impl;

import com.google.gson.reflect.TypeToken;
import com.vividsolutions.jts.geom.Geometry;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.postgis.jts.JtsBinaryParser;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

import ru.geo.webservice.services.ParamChecker;
import ru.geo.webservice.services.WebServiceClient;
import ru.geo.webservice.services.impl.WebServiceClientImpl;
import ru.cyneza.geo.geom.GeometryFactory;
import ru.cyneza.geo.geom.impl.JtsKeeperFactory;
import ru.cyneza.geo.services.PortalConstants;
import ru.cyneza.geo.spatial.GeoObjectIndexElement;
import ru.cyneza.geo.spatial.SpatialContainer;
import ru.cyneza.geo.spatial.SpatialQueryBuilder;
import ru.cyneza.geo.web.coretapesry.ConfigurationValue;

public class SpatialContainerImpl  implements SpatialContainer {
	/**
	 * Returned as the SRID of every layer; widened to int by getSRID.
	 */
	private static final short EPSG3395 = 3395;
	/**
	 * Keys looked for in the service's string-map replies.
	 */
	private final static String GEOMETRY_ID = "geometryId";
	private final static String GEOOBJECT_ID = "geoobjectId";
	private final static String SPATIAL_TABLE = "spatialTable";

	private final JdbcTemplate jdbcTemplate;
	private final JtsBinaryParser jtsBinaryParser;

	private final SpatialQueryBuilder spatialQueryBuilder;

	private List<String> clickSearchTables;
	
	private List<String> pseudo3DLayers;

	private WebServiceClient client;

	private final GeometryFactory geometryFactory = new JtsKeeperFactory();

	/**
	 * The configured arrays are wrapped by Arrays.asList, giving fixed-size lists backed by them;
	 * the service address is read from the web-services map under "spatialService".
	 */
	public SpatialContainerImpl(DataSource spatialDataSource, PortalConstants portalConstants, SpatialQueryBuilder spatialQueryBuilder,
								@Inject @ConfigurationValue("geometry.clickSearchTables") String[] clickSearchTables,
								@Inject @ConfigurationValue("geometry.pseudo3DLayers") String[] pseudo3dLayers) {
		this.clickSearchTables = Arrays.asList(clickSearchTables);
		this.pseudo3DLayers = Arrays.asList(pseudo3dLayers);
		this.spatialQueryBuilder = spatialQueryBuilder;
		jdbcTemplate = new JdbcTemplate(spatialDataSource);
		jtsBinaryParser = new JtsBinaryParser();
		String spatialServiceURL = portalConstants.getWebServices().get("spatialService");
		client = new WebServiceClientImpl(spatialServiceURL);
	}

	@Override
    public Long geoobjectByGeometryId(long geometryId) {
		Map<String, String> response = client.executeMethod("geoobjectByGeometryId", geometryId)
				.to(new TypeToken<Map<String, String>>() {});

		// A reply missing the key yields null; a present but non-numeric value makes
		// Long.parseLong throw NumberFormatException.
		if (ParamChecker.Map.hasKeys(response, GEOOBJECT_ID))
			return Long.parseLong(response.get(GEOOBJECT_ID));
		else return null;
	}

	@Override
	public GeoObjectIndexElement geoobjectById(long geoObjectId) {
		Map<String, String> response = client.executeMethod("geoobjectById", geoObjectId)
				.to(new TypeToken<Map<String, String>>() {});

		if (ParamChecker.Map.hasKeys(response, GEOOBJECT_ID, GEOMETRY_ID, SPATIAL_TABLE))
			return toGeoobjectIndexElement(Long.parseLong(response.get(GEOOBJECT_ID)),
					Long.parseLong(response.get(GEOMETRY_ID)), response.get(SPATIAL_TABLE));
		else return null;
	}

	@Override
	public GeoObjectIndexElement geometryById(long geometryId) {
		// Calls the service's "geoobjectByGeometryId" method, like geoobjectByGeometryId, but
		// needs all three keys and then loads the geometry.
		Map<String, String> response = client.executeMethod("geoobjectByGeometryId", geometryId)
				.to(new TypeToken<Map<String, String>>() {});

		if (ParamChecker.Map.hasKeys(response, GEOOBJECT_ID, GEOMETRY_ID, SPATIAL_TABLE))
			return toGeoobjectIndexElement(Long.parseLong(response.get(GEOOBJECT_ID)),
					Long.parseLong(response.get(GEOMETRY_ID)), response.get(SPATIAL_TABLE));
		else return null;
	}

	@Override
	public GeoObjectIndexElement queryForTop(double x, double y, int zoom) {
		// Coordinates and zoom are sent as-is; the reply names the object, its geometry and the
		// table to read it from.
		Map<String, String> response = client.executeMethod("queryForTop", x, y, zoom)
				.to(new TypeToken<Map<String, String>>() {});

		if (ParamChecker.Map.hasKeys(response, GEOOBJECT_ID, GEOMETRY_ID, SPATIAL_TABLE))
			return toGeoobjectIndexElement(Long.parseLong(response.get(GEOOBJECT_ID)),
					Long.parseLong(response.get(GEOMETRY_ID)), response.get(SPATIAL_TABLE));
		else return null;
	}

	@Override
	public void rebuildIndexes() {
		// The service reply is not read.
		client.executeMethod("rebuildIndexes");
	}

	@Override
	public int getSRID() {
		return EPSG3395;
	}

	@Override
	public List<String> getSpatialTables() {
		return spatialQueryBuilder.getSpatialTable();
	}

	@Override
	public List<String> getClickSearchTables() {
		return clickSearchTables;
	}

	@Override
	public List<String> getPseudo3DLayers() {
		return pseudo3DLayers;
	}

	/**
	 * Fetches the geometry row by geometryId with the query the builder gives for tableName,
	 * parsing each row's "location" bytes; only the first row is used, and no rows throws
	 * IllegalStateException instead of returning null.
	 */
	private GeoObjectIndexElement toGeoobjectIndexElement(long geoobjetcId, long geometryId, String tableName) {
		String query = spatialQueryBuilder.get(tableName);
		List<Geometry> geometries = jdbcTemplate.query(query, new Object[]{geometryId}, new RowMapper() {
			@Override
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				return jtsBinaryParser.parse((byte[]) rs.getObject("location"));
			}
		});

		if (geometries.size() == 0) {
			throw new IllegalStateException("Geometry not found in table " + tableName + " by id " + geometryId);
		}
		return new GeoObjectIndexElement(geoobjetcId, geometryId, geometries.get(0));
	}

	@Override
	public ru.cyneza.geo.geom.Geometry<?> resolve(Long id) {
		// Null when the service reply lacks a key; the helper's IllegalStateException for a
		// missing row propagates.
		GeoObjectIndexElement elem = geometryById(id);

		if (elem == null) {
			return null;
		}

		Geometry geometry = elem.getGeometry();
		return geometryFactory.createGeometry(geometry);
	}
}
