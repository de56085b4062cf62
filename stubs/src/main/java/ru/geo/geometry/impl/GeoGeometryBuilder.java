// Stand-in for ru.geo.geometry.impl.GeoGeometryBuilder (the maker's geometry-storage library, not
// served by any registry): builds a GeoGeometry of one kind, then its shared fields.
package ru.geo.geometry.impl;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import ru.geo.geometry.GeoGeometry;
import ru.geo.geometry.GeoGeometry.Type;

public final class GeoGeometryBuilder {

    private final GeoGeometry geometry;

    private GeoGeometryBuilder(Type type, long id, Geometry jts) {
        if (jts == null) {
            throw new IllegalArgumentException("Null geometry for id " + id);
        }
        this.geometry = new GeoGeometry(type, id, jts);
    }

    public static GeoGeometryBuilder point(long id, Point point) {
        return new GeoGeometryBuilder(Type.POINT, id, point);
    }

    public static GeoGeometryBuilder line(long id, LineString line) {
        return new GeoGeometryBuilder(Type.LINE, id, line);
    }

    public static GeoGeometryBuilder arrowLine(long id, LineString line) {
        return new GeoGeometryBuilder(Type.ARROW_LINE, id, line);
    }

    public static GeoGeometryBuilder polygon(long id, Polygon polygon, boolean convex) {
        GeoGeometryBuilder builder = new GeoGeometryBuilder(Type.POLYGON, id, polygon);
        builder.geometry.setConvex(convex);
        return builder;
    }

    public static GeoGeometryBuilder geometryCollection(long id, GeometryCollection collection) {
        return new GeoGeometryBuilder(Type.GEOMETRY_COLLECTION, id, collection);
    }

    public static GeoGeometryBuilder railway(long id, LineString line) {
        return new GeoGeometryBuilder(Type.RAILWAY, id, line);
    }

    public static GeoGeometryBuilder railwayGeometryCollection(long id, GeometryCollection collection) {
        return new GeoGeometryBuilder(Type.RAILWAY_GEOMETRY_COLLECTION, id, collection);
    }

    public static GeoGeometryBuilder tramway(long id, LineString line) {
        return new GeoGeometryBuilder(Type.TRAMWAY, id, line);
    }

    public static GeoGeometryBuilder tramwayGeometryCollection(long id, GeometryCollection collection) {
        return new GeoGeometryBuilder(Type.TRAMWAY_GEOMETRY_COLLECTION, id, collection);
    }

    public static GeoGeometryBuilder bridge(long id, LineString line, int height) {
        GeoGeometryBuilder builder = new GeoGeometryBuilder(Type.BRIDGE, id, line);
        builder.geometry.setBridgeHeight(height);
        return builder;
    }

    public static GeoGeometryBuilder bridgeGeometryCollection(long id, GeometryCollection collection) {
        return new GeoGeometryBuilder(Type.BRIDGE_GEOMETRY_COLLECTION, id, collection);
    }

    public static GeoGeometryBuilder glyph(long id, Point point, String text, double angle, double size, LineString lineString) {
        GeoGeometryBuilder builder = new GeoGeometryBuilder(Type.GLYPH, id, point);
        builder.geometry.setText(text);
        builder.geometry.setAngle(angle);
        builder.geometry.setSize(size);
        builder.geometry.setLineString(lineString);
        return builder;
    }

    public static GeoGeometryBuilder stationPoint(long id, Polygon polygon) {
        return new GeoGeometryBuilder(Type.STATION_POINT, id, polygon);
    }

    public GeoGeometryBuilder setGeometryHeight(double height) {
        geometry.setHeight(height);
        return this;
    }

    public GeoGeometryBuilder setGeoobjectId(Long geoobjectId) {
        geometry.setGeoobjectId(geoobjectId);
        return this;
    }

    public GeoGeometryBuilder setLabel(String label) {
        geometry.setLabel(label);
        return this;
    }

    /**
     * The point is required: a null point throws NullPointerException.
     */
    public GeoGeometryBuilder setInternalPoint(Point point) {
        geometry.setInternalPoint(new Coordinate(point.getX(), point.getY()));
        return this;
    }

    public GeoGeometry geometry() {
        return geometry;
    }
}
