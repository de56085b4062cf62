/*
 * Creates the parameter objects for one Edge3D, all sharing the owner id and color service given
 * at construction. The bottom and roof reuse the edge's 2D footprint. Walls and ribs are built
 * from the edge's base endpoints and their translated counterparts. Every method casts the edge's
 * user data to EdgeData, so other user data raises ClassCastException.
 */
package ru.cyneza.geo.services.impl.gis.parameter;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;

import ru.cyneza.geo.geom.pseudo3d.Edge3D;
import ru.cyneza.geo.services.impl.gis.EdgeData;
import ru.cyneza.geo.services.impl.gis.GeometryColorService;
import ru.cyneza.geo.utils.GisUtils;

public class Geometry3DParameterFactoryImpl implements Geometry3DParameterFactory {
    
    private final GeometryColorService geometryColorService;
    
    private final long ownerGeoObjectId;
        
    public Geometry3DParameterFactoryImpl(long ownerGeoObjectId, GeometryColorService geometryColorService) {        
        this.geometryColorService = geometryColorService;
        this.ownerGeoObjectId = ownerGeoObjectId;
    }
    
    
    /**
     * Uses the 2D footprint as is; the bottom has no offset.
     */
    @Override
    public Geometry3DParameter getBottomParameter(Edge3D edge) {
        Geometry geometry = edge.getEdge2D().getJTSGeometry();    
        EdgeData edgeData = (EdgeData)edge.getEdge2D().getUserData();
       
        return new Geometry3DParameterBottom(ownerGeoObjectId, geometryColorService, edgeData, geometry);
    }
    
    /**
     * The roof also keeps the untouched footprint, and the shift is applied only when
     * getShiftGeometry is called.
     */
    @Override
    public Geometry3DParameter getRoofParameter(Edge3D edge, double roofShiftX, double roofShiftY) {
        Geometry geometry = edge.getEdge2D().getJTSGeometry();    
        EdgeData edgeData = (EdgeData)edge.getEdge2D().getUserData();    
       
        return new Geometry3DParameterRoof(ownerGeoObjectId, geometryColorService, edgeData, geometry, roofShiftX, roofShiftY);
    }
    
    @Override
    public Geometry3DParameter getParameter(Edge3D edge, double offsetX, double offsetY) {
        EdgeData edgeData = (EdgeData)edge.getEdge2D().getUserData();    

        // The ring runs along the base, up at the far end, back along the translated edge, and
        // down to close at the start. This order keeps the quadrilateral from crossing itself. For
        // example, a base of (0,0)-(1,0) translated by (0,2) gives (0,0),(1,0),(1,2),(0,2),(0,0).
        Geometry poly =  GisUtils.createPolygon(new Coordinate[] {
                    new Coordinate(edge.getX1(), edge.getY1()),
                    new Coordinate(edge.getX2(), edge.getY2()),
                    new Coordinate(edge.getX2Translated(), edge.getY2Translated()),
                    new Coordinate(edge.getX1Translated(), edge.getY1Translated()),
                    new Coordinate(edge.getX1(), edge.getY1())});
       
        return new Geometry3DParameterDefault(ownerGeoObjectId, geometryColorService, edgeData, poly, offsetX, offsetY);
    }    
    
    @Override
    public Geometry3DParameter getBottomRibParameter(Edge3D edge, double offsetX, double offsetY){
        
        EdgeData edgeData = (EdgeData)edge.getEdge2D().getUserData();
        
        // The bottom rib is the base segment from (x1,y1) to (x2,y2).
        Geometry geometry = GisUtils.getGeometryFactory().createLineString(new Coordinate[]{
            new Coordinate(edge.getX1(), edge.getY1()),            
            new Coordinate(edge.getX2(), edge.getY2())
        });
        
        return new Geometry3DParameterRibBottom(ownerGeoObjectId, geometryColorService, edgeData, geometry, offsetX, offsetY);
    }  
    
    @Override
    public Geometry3DParameter getFirstRibParameter(Edge3D edge, double offsetX, double offsetY){
        
        EdgeData edgeData = (EdgeData)edge.getEdge2D().getUserData(); 
        
        // The first rib is the vertical segment at the start point, running from the base to its
        // translated position.
        Geometry geometry = GisUtils.getGeometryFactory().createLineString(new Coordinate[]{
            new Coordinate(edge.getX1(), edge.getY1()),
            new Coordinate(edge.getX1Translated(), edge.getY1Translated())
        });
        
       
        return new Geometry3DParameterLastOrFirstRib(ownerGeoObjectId, geometryColorService, edgeData, geometry, offsetX, offsetY);
    }       
    
    @Override
    public Geometry3DParameter getLastRibParameter(Edge3D edge, double offsetX, double offsetY){
        
        EdgeData edgeData = (EdgeData)edge.getEdge2D().getUserData(); 
        
        // The last rib is the same segment at the end point, built from (x2,y2) and its
        // translation.
        Geometry geometry = GisUtils.getGeometryFactory().createLineString(new Coordinate[]{
            new Coordinate(edge.getX2(), edge.getY2()),
            new Coordinate(edge.getX2Translated(), edge.getY2Translated())
        });
       
        return new Geometry3DParameterLastOrFirstRib(ownerGeoObjectId, geometryColorService, edgeData, geometry, offsetX, offsetY);
    }       
    
}
