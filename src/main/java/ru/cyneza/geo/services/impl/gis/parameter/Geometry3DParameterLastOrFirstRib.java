/*
 * Describes a rib line at the start or end of an edge. Both cases share the public type tag "rib"
 * and have an empty label. Fill and stroke colors come from the color service by layer, with the
 * edge fill color used for the fill.
 */
package ru.cyneza.geo.services.impl.gis.parameter;

import com.vividsolutions.jts.geom.Geometry;

import ru.cyneza.geo.services.impl.gis.EdgeData;
import ru.cyneza.geo.services.impl.gis.GeometryColorService;

public class Geometry3DParameterLastOrFirstRib extends AbstractGeometry3DParameter {    
    
    public static final String RIB_3D_TYPE = "rib";
    
    /**
     * The offsets are passed through and applied by the base getShiftGeometry.
     */
    protected Geometry3DParameterLastOrFirstRib(long ownerGeoObjectId, GeometryColorService geometryColorService, EdgeData edgeData, Geometry geometry, double offsetX, double offsetY) {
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
        return RIB_3D_TYPE;
    }

    @Override
    public String getLabel() {
        return "";
    }
}
