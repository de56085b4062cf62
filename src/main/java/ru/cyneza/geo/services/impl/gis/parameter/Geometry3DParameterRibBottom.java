/*
 * Describes a rib along the base of an edge, tagged "rib_bottom", with an empty label. The edge
 * fill color and the stroke color are looked up by the edge's layer, and the offsets are passed
 * through to the base class.
 */
package ru.cyneza.geo.services.impl.gis.parameter;

import com.vividsolutions.jts.geom.Geometry;

import ru.cyneza.geo.services.impl.gis.EdgeData;
import ru.cyneza.geo.services.impl.gis.GeometryColorService;

public class Geometry3DParameterRibBottom extends AbstractGeometry3DParameter {    
    
    public static final String RIB_BOTTOM_3D_TYPE = "rib_bottom";
    
    /**
     * Offsets are stored by the base class and applied in getShiftGeometry.
     */
    protected Geometry3DParameterRibBottom(long ownerGeoObjectId, GeometryColorService geometryColorService, EdgeData edgeData, Geometry geometry, double offsetX, double offsetY) {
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
        return RIB_BOTTOM_3D_TYPE;
    }

    @Override
    public String getLabel() {
        return "";
    }
}
