/*
 * Describes a footprint's bottom face: the original 2D geometry with no offset, type "bottom", an
 * empty label, and colors looked up by the edge's layer. The fill uses the color service's roof
 * fill color.
 */
package ru.cyneza.geo.services.impl.gis.parameter;

import com.vividsolutions.jts.geom.Geometry;

import ru.cyneza.geo.services.impl.gis.EdgeData;
import ru.cyneza.geo.services.impl.gis.GeometryColorService;

public class Geometry3DParameterBottom extends AbstractGeometry3DParameter {    
    
    private static final String BOTTOM_3D_TYPE = "bottom";
    
    /**
     * The offsets are fixed at zero, so getShiftGeometry returns an unshifted copy of the
     * footprint.
     */
    protected Geometry3DParameterBottom(long ownerGeoObjectId, GeometryColorService geometryColorService, EdgeData edgeData, Geometry geometry) {
        super(ownerGeoObjectId, geometryColorService, edgeData, geometry, 0, 0);
    }

    @Override
    public String getFillColor() {
        return getGeometryColorService().getRoofFillColor(getEdgeData().getLayer());
    }

    @Override
    public String getStorkeColor() {
        return getGeometryColorService().getStrokeColor(getEdgeData().getLayer());
    }

    @Override
    public String getType() {
        return BOTTOM_3D_TYPE;
    }

    @Override
    public String getLabel() {
        return "";
    }

}
