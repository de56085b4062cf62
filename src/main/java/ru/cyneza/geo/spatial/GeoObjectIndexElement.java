/*
 * Holds a geo-object id and a geometry id together with the JTS geometry they refer to; the three
 * fields are final and set only by the constructor.
 */
package ru.cyneza.geo.spatial;

import com.vividsolutions.jts.geom.Geometry;

public class GeoObjectIndexElement {

    private final Geometry geometry;
    private final Long geoObjectId;
    private final Long geometryId;

    public GeoObjectIndexElement(Long geoObjectId, Long geometryId, Geometry geometry) {
        this.geoObjectId = geoObjectId;
        this.geometryId = geometryId;
        this.geometry = geometry;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public Long getGeoObjectId() {
        return geoObjectId;
    }

    public Long getGeometryId() {
        return geometryId;
    }
}
