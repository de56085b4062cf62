/*
 * Describes a wall face of an extruded edge, tagged "edge", with an empty label. Its fill and
 * stroke colors come from the color service by layer, and the stored polygon is shifted by the
 * given offsets.
 */
package ru.cyneza.geo.services.impl.gis.parameter;

import com.vividsolutions.jts.geom.Geometry;

import ru.cyneza.geo.services.impl.gis.EdgeData;
import ru.cyneza.geo.services.impl.gis.GeometryColorService;

public class Geometry3DParameterDefault extends AbstractGeometry3DParameter {    
    
    private static final String EDGE_3D_TYPE = "edge";
    
    /**
     * Offsets are passed through unchanged. Pseudo3DServiceImpl supplies zero for both.
     */
    protected Geometry3DParameterDefault(long ownerGeoObjectId, GeometryColorService geometryColorService, EdgeData edgeData,  Geometry geometry, double offsetX, double offsetY) {
        super(ownerGeoObjectId, geometryColorService, edgeData, geometry, offsetX, offsetY);
    }

    @Override
    public String getFillColor() {
        return getGeometryColorService().getEdgeFillColor(getEdgeData().getLayer());
    }

    @Override
    public String getStorkeColor() {
        return getGeometryColorService().getStrokeColor(getEdgeData().getLayer());
    }

    @Override
    public String getType() {
        return EDGE_3D_TYPE;
    }

    @Override
    public String getLabel() {
        return "";
    }
}
