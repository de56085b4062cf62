// Stand-in for ru.geo.geometry.GeoGeometry (the maker's geometry-storage library, not served by any
// registry): one geometry of a storage layer, with its kind and the fields the desktop draws with.
package ru.geo.geometry;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;

public class GeoGeometry {

    public enum Type {
        POINT, LINE, ARROW_LINE, POLYGON, GEOMETRY_COLLECTION, RAILWAY, RAILWAY_GEOMETRY_COLLECTION, TRAMWAY,
        TRAMWAY_GEOMETRY_COLLECTION, BRIDGE, BRIDGE_GEOMETRY_COLLECTION, GLYPH, STATION_POINT
    }

    private final Type type;
    private final long id;
    private Geometry geometry;
    private double height;
    private Long geoobjectId;
    private String label;
    private Coordinate internalPoint;
    private boolean convex;
    private int bridgeHeight;
    private String text;
    private double angle;
    private double size;
    private LineString lineString;

    public GeoGeometry(Type type, long id, Geometry geometry) {
        this.type = type;
        this.id = id;
        this.geometry = geometry;
    }

    public Type getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public Long getGeoobjectId() {
        return geoobjectId;
    }

    public void setGeoobjectId(Long geoobjectId) {
        this.geoobjectId = geoobjectId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Coordinate getInternalPoint() {
        return internalPoint;
    }

    public void setInternalPoint(Coordinate internalPoint) {
        this.internalPoint = internalPoint;
    }

    public boolean isConvex() {
        return convex;
    }

    public void setConvex(boolean convex) {
        this.convex = convex;
    }

    public int getBridgeHeight() {
        return bridgeHeight;
    }

    public void setBridgeHeight(int bridgeHeight) {
        this.bridgeHeight = bridgeHeight;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public LineString getLineString() {
        return lineString;
    }

    public void setLineString(LineString lineString) {
        this.lineString = lineString;
    }
}
