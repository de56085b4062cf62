/*
 * Describes a footprint's roof face, tagged "roof", colored with the roof fill color. Unlike the
 * other parameter types, its label comes from the edge data. The geometry is the unshifted
 * footprint, and getShiftGeometry moves it by a separately stored roof shift.
 */
package ru.cyneza.geo.services.impl.gis.parameter;

import com.vividsolutions.jts.geom.Geometry;

import ru.cyneza.geo.services.impl.gis.EdgeData;
import ru.cyneza.geo.services.impl.gis.GeometryColorService;

public class Geometry3DParameterRoof extends AbstractGeometry3DParameter {    
    
    private static final String ROOF_3D_TYPE = "roof";
    private final double roofShiftX;
    private final double roofShiftY;
    
    /**
     * The base offsets are fixed at zero, and the roof displacement is kept in its own fields.
     */
    Geometry3DParameterRoof(long ownerGeoObjectId, GeometryColorService geometryColorService, EdgeData edgeData, Geometry geometry, double roofShiftX, double roofShiftY) {
        super(ownerGeoObjectId, geometryColorService, edgeData, geometry, 0, 0);
        
        this.roofShiftX = roofShiftX;
        this.roofShiftY = roofShiftY;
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
        return ROOF_3D_TYPE;
    }

    @Override
    public String getLabel() {
        return getEdgeData().getLabel();
    }

    /**
     * Applies the roof shift first and then the base offsets, which are zero here. For example, a
     * footprint point (0,0) with a roof shift of (17.31,0) ends at (17.31,0).
     */
    @Override
    public Geometry getShiftGeometry() {
        Geometry geometry = getShiftGeometry(getGeometry(), roofShiftX, roofShiftY);
        return getShiftGeometry(geometry, getOffsetX(), getOffsetY());
    } 
}
