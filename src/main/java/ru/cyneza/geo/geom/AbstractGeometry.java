/*
 * Holds the fields shared by all map geometries and keeps the interior point derived from the JTS
 * geometry. The JTS constructor calls init at once, but the no-argument constructor and
 * setJtsGeometry do not, so init must follow them for getInternalPoint to match the geometry.
 * Equality and hashing follow the id, and identity is used while the id is 0.
 */
package ru.cyneza.geo.geom;

import ru.cyneza.geo.geom.feature.Feature;

/**
 * The fields every map geometry has. Two geometries of one class are equal when they have the same
 * non-zero id; without an id a geometry equals only itself.
 */
public abstract class AbstractGeometry<T extends com.vividsolutions.jts.geom.Geometry> implements Geometry<T> {

    private long id;
    private T jtsGeometry;
    private double geometryHeight;
    private Long geoObjectId;
    private String labelString;
    private Feature feature;
    private com.vividsolutions.jts.geom.Point internalPoint;

    protected AbstractGeometry() {
    }

    protected AbstractGeometry(T jtsGeometry) {
        this.jtsGeometry = jtsGeometry;
        init();
    }

    @Override
    public Feature getFeature() {
        return feature;
    }

    public void setFeature(Feature feature) {
        this.feature = feature;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public T getJtsGeometry() {
        return jtsGeometry;
    }

    @Override
    public void setJtsGeometry(T jtsGeometry) {
        this.jtsGeometry = jtsGeometry;
    }

    @Override
    public double getGeometryHeight() {
        return geometryHeight;
    }

    @Override
    public void setGeometryHeight(double geometryHeight) {
        this.geometryHeight = geometryHeight;
    }

    @Override
    public Long getGeoObjectId() {
        return geoObjectId;
    }

    @Override
    public void setGeoObjectId(Long geoObjectId) {
        this.geoObjectId = geoObjectId;
    }

    @Override
    public String getLabelString() {
        return labelString;
    }

    @Override
    public void setLabelString(String labelString) {
        this.labelString = labelString;
    }

    @Override
    public com.vividsolutions.jts.geom.Point getInternalPoint() {
        return internalPoint;
    }

    /**
     * jtsGeometry and internalPoint are not copied. feature is copied only when target is an
     * AbstractGeometry, because Geometry has no feature setter.
     */
    @Override
    public void copyGeoFields(Geometry<?> target) {
        target.setId(id);
        target.setGeometryHeight(geometryHeight);
        target.setGeoObjectId(geoObjectId);
        target.setLabelString(labelString);
        if (target instanceof AbstractGeometry) {
            ((AbstractGeometry<?>) target).setFeature(feature);
        }
    }

    @Override
    public void init() {
        // A null or empty geometry leaves the point null instead of asking JTS for one.
        internalPoint = jtsGeometry == null || jtsGeometry.isEmpty() ? null : jtsGeometry.getInteriorPoint();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Equality requires the exact same class, so a Point never equals a Line with the same id.
        // An id of 0 counts as no id, so such objects match only themselves.
        return o != null && o.getClass() == getClass() && id != 0 && ((AbstractGeometry<?>) o).id == id;
    }

    @Override
    public int hashCode() {
        // Folds a 64-bit id to 32 bits the way Long.hashCode does. Changing the id of an object
        // held in a hash set or map loses it there.
        return id != 0 ? (int) (id ^ (id >>> 32)) : System.identityHashCode(this);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "#" + id;
    }
}
