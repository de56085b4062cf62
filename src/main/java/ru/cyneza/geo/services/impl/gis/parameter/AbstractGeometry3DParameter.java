/*
 * Provides the shared state and geometry translation for the parameter objects that
 * Pseudo3DServiceImpl hands to the database service. These objects hold an owner id, edge data, a
 * color service, a geometry and x/y offsets. Subclasses supply only the colors, type and label.
 * getShiftGeometry returns a moved copy of the stored geometry, and Geometry3DParameterRoof chains
 * two such moves.
 */
package ru.cyneza.geo.services.impl.gis.parameter;

import com.vividsolutions.jts.geom.Geometry;

import ru.cyneza.geo.services.impl.gis.EdgeData;
import ru.cyneza.geo.services.impl.gis.GeometryColorService;
import ru.cyneza.geo.utils.GisUtils;

public abstract class AbstractGeometry3DParameter implements Geometry3DParameter {
    private long ownerGeoObjectId;     
    private final EdgeData edgeData;
    private final GeometryColorService geometryColorService;
    private final Geometry geometry;
    private final double offsetX;
    private final double offsetY;


    protected AbstractGeometry3DParameter(long ownerGeoObjectId, GeometryColorService geometryColorService, EdgeData edgeData,  Geometry geometry, double offsetX, double offsetY) {
        this.geometryColorService = geometryColorService;
        this.ownerGeoObjectId = ownerGeoObjectId;
        this.edgeData = edgeData;
        this.geometry = geometry;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    protected GeometryColorService getGeometryColorService() {
        return geometryColorService;
    }

    protected EdgeData getEdgeData() {
        return edgeData;
    }
    
    /**
     * Copies the geometry through the factory, so the argument itself is not edited, then adds
     * shiftX and shiftY to each coordinate of the copy. For example, (5,5) with a shift of (2,-1)
     * becomes (7,4). A clone of the result is returned.
     */
    protected Geometry getShiftGeometry(Geometry geometry, double shiftX, double shiftY){
       final Geometry result = GisUtils.getGeometryFactory().createGeometry(geometry);
       for(int i = 0; i < result.getCoordinates().length; i++){
           result.getCoordinates()[i].x = result.getCoordinates()[i].x + shiftX;
           result.getCoordinates()[i].y = result.getCoordinates()[i].y + shiftY;
       }
       return (Geometry)result.clone();
    }  
    
    @Override
    public long getOwnerGeoObjectId() {
        return ownerGeoObjectId;
    }

    @Override
    public long getGeometryId() {
        // The geometry id comes from the edge data, so getEdgeData must not be null.
        return getEdgeData().getGeometryId();
    }

    @Override
    public Geometry getGeometry() {
        return geometry;
    }

    /**
     * Applies the stored offsets. Where both offsets are zero, this returns an unshifted copy.
     */
    @Override
    public Geometry getShiftGeometry() {
        return getShiftGeometry(getGeometry(), getOffsetX(), getOffsetY());
    }

    @Override
    public double getOffsetX() {
        return offsetX;
    }

    @Override
    public double getOffsetY() {
        return offsetY;
    }      

    @Override
    public abstract String getFillColor();

    @Override
    public abstract String getStorkeColor();

    @Override
    public abstract String getType();

    @Override
    public abstract String getLabel();

}
