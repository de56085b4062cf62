/*
 * Runs the pseudo-3D building job for one owner and one bounding box. Each call assembles a fresh
 * pipeline from the settings. A database service reads outlines through JDBC and decodes them with
 * the shared WKB edge factory. A colour service reads styles through the GeoServer API using the
 * edge and roof scales, and a parameter factory is tied to the owner. Pseudo3DServiceImpl then
 * does the work, and its result is returned.
 */
package ru.cyneza.geo.services.impl;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;

import javax.sql.DataSource;

import name.xibyte.jsconfiguration.Configuration;

import org.springframework.jdbc.core.JdbcTemplate;

import ru.cyneza.geo.geom.pseudo3d.Edge2D;
import ru.cyneza.geo.geom.pseudo3d.Pseudo3DUtils;
import ru.cyneza.geo.services.GeoserverApiService;
import ru.cyneza.geo.services.impl.gis.Edge2DFactory;
import ru.cyneza.geo.services.impl.gis.GeometryColorService;
import ru.cyneza.geo.services.impl.gis.Pseudo3DDataBaseServiceSchemeV2;
import ru.cyneza.geo.services.impl.gis.Pseudo3DServiceImpl;
import ru.cyneza.geo.services.impl.gis.parameter.Geometry3DParameterFactoryImpl;

/**
 * GIS jobs of the portal: the pseudo-3D layer of the buildings, built from the layers and with
 * the colours the settings "gis.pseudo3d" name, into the spatial database.
 */
public class GisServiceImpl {

    /** The edges of the polygon or multipolygon of a WKB geometry. */
    private static final Edge2DFactory EDGE_2D_FACTORY = new Edge2DFactory() {
        @Override
        public Edge2D[] create(byte[] wkb) {
            // A new WKBReader is made per call, so concurrent jobs using this one static factory
            // never share a reader.
            try {
                return Pseudo3DUtils.generateEdges(new WKBReader().read(wkb));
            } catch (ParseException e) {
                throw new IllegalArgumentException("Bad WKB geometry", e);
            } catch (Exception e) {
                // Any other failure, such as one raised in generateEdges, is also reported as an
                // IllegalArgumentException, keeping its message and cause.
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        }
    };

    private final DataSource dataSource;
    private final Configuration configuration;
    private final GeoserverApiService geoserverApiService;

    public GisServiceImpl(DataSource dataSource, Configuration configuration, GeoserverApiService geoserverApiService) {
        this.dataSource = dataSource;
        this.configuration = configuration;
        this.geoserverApiService = geoserverApiService;
    }

    /**
     * Rebuilds the pseudo-3D pieces of the owner's buildings inside the bounds (EPSG:3395).
     */
    public boolean create3DLayers(long ownerGeoObjectId, Envelope bounds) {
        // The settings are read on every call and nothing is kept between jobs; excludeLayers is
        // read through find, while the other settings go through get.
        Pseudo3DDataBaseServiceSchemeV2 dataBaseService = new Pseudo3DDataBaseServiceSchemeV2(
                new JdbcTemplate(dataSource), EDGE_2D_FACTORY,
                configuration.get(String.class, "gis.pseudo3d.sortedView"),
                configuration.get(String[].class, "gis.pseudo3d.layers"),
                configuration.find(String.class, "gis.pseudo3d.excludeLayers"));
        GeometryColorService colorService = new GeometryColorService(geoserverApiService,
                configuration.get(double.class, "gis.pseudo3d.edgeColorScale"),
                configuration.get(double.class, "gis.pseudo3d.roofColorScale"));
        // The owner id goes both to the parameter factory and to the service itself, and the angle
        // is read as a Float.
        return new Pseudo3DServiceImpl(dataBaseService, new Geometry3DParameterFactoryImpl(ownerGeoObjectId, colorService),
                ownerGeoObjectId, bounds, configuration.get(Float.class, "gis.pseudo3d.angle")).create3DLayers();
    }
}
