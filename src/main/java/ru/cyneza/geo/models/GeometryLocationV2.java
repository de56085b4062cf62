/*
 * Concrete entity pairing a geo object with one latitude/longitude point; unlike GeometryLocation
 * it has its own table and uses the default join column name for the geo object.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import ru.cyneza.geo.models.geoobject.GeoObject;

/**
 * Geographic location (WGS 84 latitude and longitude) of a geo object.
 */
@Entity
public class GeometryLocationV2 extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    @ManyToOne
    private GeoObject geoObject;

    /**
     * Boxed Double, so a row may lack a coordinate and the getter then returns null; code that
     * unboxes lat or lon must check for null first.
     */
    private Double lat;

    private Double lon;

    public GeoObject getGeoObject() {
        return geoObject;
    }

    public void setGeoObject(GeoObject geoObject) {
        this.geoObject = geoObject;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }
}
