/*
 * Defines the map geometry contract: a JTS geometry of type T with an id, height, geo object id,
 * label, feature and a cached interior point, plus a fixed feature type code per class.
 * AbstractGeometry implements everything except getFeatureType, which each subclass answers with
 * one constant.
 */
package ru.cyneza.geo.geom;

import ru.cyneza.geo.geom.feature.Feature;

/**
 * A map geometry over a JTS geometry of type T, carrying its feature (the attributes of the object
 * it draws).
 */
public interface Geometry<T extends com.vividsolutions.jts.geom.Geometry> {

    /**
     * Feature types, as {@link #getFeatureType()} reports them.
     */
    int POINT = 0;
    int NOTE_POINT = 1;
    int LINE = 2;
    int POLYGON = 3;
    int GEOMETRY_COLLECTION = 4;
    int GLYPH = 5;
    int STATION_POINT = 6;
    int ICON_POINT = 7;
    int ARROW_LINE = 8;
    int RAILWAY_LINE = 9;
    int RAILWAY_GEOMETRY_COLLECTION = 10;
    int BRIDGE = 11;
    int BRIDGE_GEOMETRY_COLLECTION = 12;
    int TRAMWAY_LINE = 13;
    int TRAMWAY_GEOMETRY_COLLECTION = 14;

    Feature getFeature();

    /**
     * Returns one of the constants above, fixed per class. For example, Line gives LINE (2) and
     * Polygon gives POLYGON (3).
     */
    int getFeatureType();

    /**
     * AbstractGeometry treats 0 as no id when comparing.
     */
    long getId();

    void setId(long id);

    T getJtsGeometry();

    void setJtsGeometry(T jtsGeometry);

    double getGeometryHeight();

    void setGeometryHeight(double geometryHeight);

    Long getGeoObjectId();

    void setGeoObjectId(Long geoObjectId);

    String getLabelString();

    void setLabelString(String labelString);

    /**
     * A point inside the geometry, for its label; null before {@link #init()} or when empty.
     */
    com.vividsolutions.jts.geom.Point getInternalPoint();

    /**
     * Copies id, height, geo object id, label and feature to target.
     */
    void copyGeoFields(Geometry<?> target);

    /**
     * Recomputes what is derived from the JTS geometry; call it after the JTS geometry changed.
     */
    void init();
}
