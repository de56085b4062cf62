/*
 * Looks up geo-objects and their geometries by object id, geometry id or map point and zoom,
 * reports the layer table lists and fixed SRID, and also resolves geometries by id.
 */
package ru.cyneza.geo.spatial;

import java.util.List;

import ru.cyneza.geo.geom.services.GeometryResolverById;

public interface SpatialContainer extends GeometryResolverById{
    /** SRID of all geometric layers */
    public int getSRID();

    public List<String> getSpatialTables();

    @Deprecated
    public Long geoobjectByGeometryId(long geometryId);

    public GeoObjectIndexElement geoobjectById(long geoObjectId);

    public GeoObjectIndexElement geometryById(long geometryId);

    public List<String> getClickSearchTables();

    public List<String> getPseudo3DLayers();

    public void rebuildIndexes();

    public GeoObjectIndexElement queryForTop(double x, double y, int zoom);
}
