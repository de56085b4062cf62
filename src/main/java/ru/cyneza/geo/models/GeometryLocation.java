/*
 * Abstract JPA mapped superclass with no table of its own. Each entity that extends it gets a
 * geoobjectid foreign key column and a dtype column in its own table.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import ru.cyneza.geo.models.geoobject.GeoObject;

/**
 * Cached location of a geo object: the geometry it was read from and the kind (dtype) of the object.
 */
@MappedSuperclass
public abstract class GeometryLocation extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    /**
     * The column name geoobjectid is given explicitly instead of the default derived from the
     * field, so every subclass table must have a column by that name.
     */
    @ManyToOne
    @JoinColumn(name = "geoobjectid")
    private GeoObject geoObject;

    /**
     * A plain string with no constraint; it holds whatever kind text the writer stored for the
     * object.
     */
    private String dtype;

    public GeoObject getGeoObject() {
        return geoObject;
    }

    public void setGeoObject(GeoObject geoObject) {
        this.geoObject = geoObject;
    }

    public String getDtype() {
        return dtype;
    }

    public void setDtype(String dtype) {
        this.dtype = dtype;
    }
}
