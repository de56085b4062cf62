/*
 * Turns the 2D footprints found inside an envelope into pseudo-3D edges and stores them.
 * create3DLayers first prepares the database schema and clears this owner's rows. It then converts
 * every fetched Edge2D into an Edge3D using a projection direction derived from the constructor
 * angle, and orders the edges topologically. Next it marks the first and last sorted edge of each
 * geometry as its bottom and roof, and saves each edge through parameter objects built by the
 * factory. The bottomEdges and roofEdges fields are filled by setRoofAndBottomEdges and read
 * during saving, so that step must run before any save.
 */
package ru.cyneza.geo.services.impl.gis;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.cyneza.geo.geom.pseudo3d.Edge2D;
import ru.cyneza.geo.geom.pseudo3d.Edge3D;
import ru.cyneza.geo.geom.pseudo3d.topologicalsort.SortLeaf;
import ru.cyneza.geo.geom.pseudo3d.topologicalsort.TopologicalSort;
import ru.cyneza.geo.services.impl.GisServiceImpl;
import ru.cyneza.geo.services.impl.gis.parameter.Geometry3DParameter;
import ru.cyneza.geo.services.impl.gis.parameter.Geometry3DParameterFactory;

public class Pseudo3DServiceImpl implements Pseudo3DService {

    /**
     * The logger is registered under GisServiceImpl's name, so these messages appear in that
     * category.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(GisServiceImpl.class);

    private final Pseudo3DDataBaseService pseudo3dDataBaseService;
    private final Geometry3DParameterFactory geometry3DParameterFactory;
    
    private long ownerGeoObjectId;

    private Envelope bounds;

    /**
     * Heights are divided by this factor, so a height of 10 becomes about 17.31 units.
     */
    private static final double GLOBAL_SCALE = 0.577586207;
    
    private final float zDeefreeAngle;
    private static final float PI_IN_DEGREE = 180f;
    private final float zAngle;

    private final float loftX;
    private final float logtY;
    
    private static final double WORLD_OFFSET_X = 0; //const
    private static final double WORLD_OFFSET_Y = 0; //const 
    //line          
    private static final double LX1 = -10; //const
    private static final double LY1 = -10; //const 
    private final double lX2;
    private final double lY2;
    private final double lineA;
    private final double lineB;
    private final double lineC;

    private Collection<Edge3D> bottomEdges;
    private Collection<Edge3D> roofEdges;

    public Pseudo3DServiceImpl(Pseudo3DDataBaseService pseudo3dDataBaseService, Geometry3DParameterFactory geometry3DParameterFactory,
            long ownerGeoObjectId, Envelope boudns, Float angle) {
        this.pseudo3dDataBaseService = pseudo3dDataBaseService;
        this.bounds = boudns;
        this.ownerGeoObjectId = ownerGeoObjectId;
        this.geometry3DParameterFactory = geometry3DParameterFactory;

        // angle is unboxed here, so a null angle throws NullPointerException.
        zDeefreeAngle = angle;
        // Converts degrees to radians, for example 90 degrees to about 1.5708.
        zAngle = (float) (zDeefreeAngle / PI_IN_DEGREE * Math.PI);

        // loftX and logtY form the unit direction of the projection. At 90 degrees they are about
        // (0, 1); at 0 degrees they are (1, 0).
        loftX = (float) Math.cos(zAngle);
        logtY = (float) Math.sin(zAngle); 

        // The second point is taken perpendicular to the loft direction from (LX1, LY1). The
        // coefficients then describe the implicit line A*x + B*y + C = 0 through both points. At
        // 90 degrees the points are (-10,-10) and about (-9,-10), giving roughly A=0, B=1, C=10,
        // which is the line y = -10.
        lX2 = LX1 + logtY;
        lY2 = LY1 - loftX;
        lineA = LY1 - lY2;
        lineB = lX2 - LX1;
        lineC = (LX1 * lY2 - lX2 * LY1);
    }

    @Override
    public boolean create3DLayers() {
        // The schema is prepared before anything is cleared or inserted.
        pseudo3dDataBaseService.buildDataBaseScheme();
        // This owner's existing rows are cleared before any new edge is saved.
        pseudo3dDataBaseService.clearByGeoObjectId(ownerGeoObjectId);

        final List<Edge3D> edges = createEdges3D();

        // This must precede the save loop, because isBottom and isRoof read the collections set
        // here and those are null until it runs.
        setRoofAndBottomEdges(edges);
        int i = 0;
        for (Edge3D edge : edges) {
            LOGGER.info("Iteration {} / {}", i++, edges.size());
            // Any Throwable, including Errors, stops the loop. It is rethrown with the edge's user
            // data in the message, so the method never returns false; it either returns true or
            // throws.
            try {
                save(edge);
            } catch (Throwable t) {
                throw new RuntimeException("Problem with geometry " + edge.getEdge2D().getUserData(), t);
            }
        }
        return true;
    }

    private List<Edge3D> createEdges3D() {
        LOGGER.info("Create sorting edges list");

        List<Edge3D> returnEdges3D = new LinkedList<>();

        // The arrays from the database are flattened in the order they are returned, before
        // sorting.
        for (Edge2D[] edge2DArray : pseudo3dDataBaseService.get2DGeometry(bounds)) {
            for (Edge2D edge2D : edge2DArray) {
                returnEdges3D.add(createEdge3D(edge2D));
            }
        }
        return sorting(returnEdges3D);
    }

    private Edge3D createEdge3D(Edge2D edge2D){
        // The user data must be an EdgeData, otherwise a ClassCastException is thrown. The height
        // passed on is scaled by GLOBAL_SCALE.
        EdgeData edgeData = (EdgeData)edge2D.getUserData();    
        
        return edge2D.createEdge3D(loftX, logtY, lineA,
                lineB, lineC, WORLD_OFFSET_X, WORLD_OFFSET_Y, edgeData.getHeight() / GLOBAL_SCALE);
       
    }    
    
    private List<Edge3D> sorting(List<Edge3D> edges) {
        LOGGER.info("Start sorting edges");
        // TopologicalSort reports leaves it could not order in brokenLeafs. Only their count is
        // logged here.
        List<SortLeaf<Edge3D>> brokenLeafs = new ArrayList<>();
        List<Edge3D> sortedEdges = TopologicalSort.sortEdges(edges, brokenLeafs);
        if (brokenLeafs.size() != 0) {
            LOGGER.warn("Broken leafs count: " + brokenLeafs.size());
        }
        return sortedEdges;
    }

    private void setRoofAndBottomEdges(List<Edge3D> edges) {
        LOGGER.info("Finding roofs and bottoms");
        // Keys are compared with the JTS Geometry equals and hashCode. For each geometry, the
        // bottom map keeps the first edge in sorted order and the roof map keeps the last, because
        // later puts overwrite earlier ones. For example, with sorted edges e1, e2, e3 of one
        // footprint, e1 is the bottom and e3 the roof; a lone edge is both.
        final Map<Geometry, Edge3D> bottomEdgesMap = new HashMap<>();
        final Map<Geometry, Edge3D> roofEdgesMap = new HashMap<>();

        for (Edge3D edge : edges) {
            roofEdgesMap.put(edge.getEdge2D().getJTSGeometry(), edge);
            if (!bottomEdgesMap.containsKey(edge.getEdge2D().getJTSGeometry())) {
                bottomEdgesMap.put(edge.getEdge2D().getJTSGeometry(), edge);
            }
        }
        bottomEdges = bottomEdgesMap.values();
        roofEdges = roofEdgesMap.values();
    }

    /**
     * For one edge, rows are saved as bottom first, then the wall, then the roof, in the sorted
     * order of the edges.
     */
    private void save(Edge3D edge) {
        if (isBottom(edge)) {
            saveBottomEdge(edge);
        }
        saveEdge(edge);

        if (isRoof(edge)) {
            saveRoofEdge(edge);
        }
    }

    /**
     * Runs a linear search of the map's values using Edge3D equality.
     */
    private boolean isBottom(Edge3D edge) {
        return bottomEdges.contains(edge);
    }

    private boolean isRoof(Edge3D edge) {
        return roofEdges.contains(edge);
    }

    private void saveBottomEdge(Edge3D edge) {
        LOGGER.info("Try save bottom");
        Geometry3DParameter bottom = geometry3DParameterFactory.getBottomParameter(edge);
        pseudo3dDataBaseService.save3DGeometry(bottom);
    }

    private void saveEdge(Edge3D edge) {
        LOGGER.info("Try save edge");
        // The world offsets are negated before being passed on. Both are zero, so wall geometries
        // are not moved.
        Geometry3DParameter param = geometry3DParameterFactory.getParameter(edge, -WORLD_OFFSET_X, -WORLD_OFFSET_Y);
        pseudo3dDataBaseService.save3DGeometry(param);
    }

    private void saveRoofEdge(Edge3D edge) {
        LOGGER.info("Try save roof");
        EdgeData edgeData = (EdgeData) edge.getEdge2D().getUserData();
        // The roof shift is the loft direction times the scaled height. For example, at 0 degrees
        // and height 10 the shift is about (17.31, 0).
        double roofShiftX = (loftX * edgeData.getHeight()) / GLOBAL_SCALE;
        double roofShiftY = (logtY * edgeData.getHeight()) / GLOBAL_SCALE;
        Geometry3DParameter roof = geometry3DParameterFactory.getRoofParameter(edge, roofShiftX, roofShiftY);
        pseudo3dDataBaseService.save3DGeometry(roof);
    }

}
