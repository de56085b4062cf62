/*
 * Turns a JTS geometry into a desktop geometry. First create may unwrap a one-part collection. It
 * then looks up the prototype class for the exact JTS class and instantiates it by reflection.
 * Last it sets the id, the JTS geometry and, on polygons, the convex check, and then calls init.
 * The constructor fills the default prototype map, and setPrototype can replace entries.
 * setConvexCheck must be called before create to affect the polygons it makes.
 */
package ru.cyneza.geo.render.geom;

import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;

import java.util.HashMap;
import java.util.Map;

import ru.cyneza.geo.geom.Geometry;

/**
 * Wraps JTS geometries read from a layer into desktop geometries. The class made for a JTS class is
 * its prototype: points give geom.Point, lines render Line, polygons render Polygon and collections
 * geom.GeometryCollection, unless {@link #setPrototype(Class, Class)} says otherwise. When single
 * parts are unwrapped, a collection of one part is wrapped as that part.
 */
public class DesktopGeometryFactory {

    private final boolean unwrapSingleParts;
    private boolean convexCheck;
    /**
     * Keyed by the exact JTS class; create looks up getClass(), so a subclass of a registered JTS
     * class is not matched and throws IllegalArgumentException.
     */
    private final Map<Class<?>, Class<?>> prototypes = new HashMap<Class<?>, Class<?>>();

    public DesktopGeometryFactory(boolean unwrapSingleParts) {
        this.unwrapSingleParts = unwrapSingleParts;
        prototypes.put(Point.class, ru.cyneza.geo.geom.Point.class);
        prototypes.put(LineString.class, Line.class);
        prototypes.put(com.vividsolutions.jts.geom.Polygon.class, Polygon.class);
        prototypes.put(MultiPoint.class, ru.cyneza.geo.geom.GeometryCollection.class);
        prototypes.put(MultiLineString.class, ru.cyneza.geo.geom.GeometryCollection.class);
        prototypes.put(MultiPolygon.class, ru.cyneza.geo.geom.GeometryCollection.class);
        prototypes.put(GeometryCollection.class, ru.cyneza.geo.geom.GeometryCollection.class);
    }

    public void setConvexCheck(boolean convexCheck) {
        this.convexCheck = convexCheck;
    }

    /**
     * Replaces the entry for that JTS class; the target needs an accessible no-argument
     * constructor and must be a Geometry, or create fails.
     */
    public void setPrototype(Class<?> jtsClass, Class<?> geometryClass) {
        prototypes.put(jtsClass, geometryClass);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public Geometry<?> create(long id, com.vividsolutions.jts.geom.Geometry jtsGeometry) {
        // E.g. a MultiPolygon of one polygon becomes that Polygon and is wrapped as a render
        // Polygon, while one of two polygons stays a collection.
        if (unwrapSingleParts && jtsGeometry instanceof GeometryCollection && jtsGeometry.getNumGeometries() == 1) {
            jtsGeometry = jtsGeometry.getGeometryN(0);
        }
        Class<?> prototype = prototypes.get(jtsGeometry.getClass());
        if (prototype == null) {
            throw new IllegalArgumentException("No desktop geometry for " + jtsGeometry.getGeometryType());
        }
        Geometry geometry;
        try {
            // Needs an accessible no-argument constructor; reflective failures are rethrown as
            // IllegalStateException naming the class.
            geometry = (Geometry) prototype.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't create " + prototype.getName(), e);
        }
        geometry.setId(id);
        geometry.setJtsGeometry(jtsGeometry);
        // Set before init, because Polygon.init reads the flag to decide convexity.
        if (geometry instanceof Polygon) {
            ((Polygon) geometry).setConvexCheck(convexCheck);
        }
        // init runs last, after the id and JTS geometry are in place, so it sees the complete
        // object.
        geometry.init();
        return geometry;
    }
}
