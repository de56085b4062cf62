/*
 * Maps one row of geo_filter_item that points at a single geo object; everything besides that link
 * is inherited from EntityBeanSeq.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import ru.cyneza.geo.models.geoobject.GeoObject;

/**
 * A geo object that passes the geometry filter of the organization and building finders.
 */
@Entity
@Table(name = "geo_filter_item")
public class GeoObjectFilterItem extends EntityBeanSeq {

    private static final long serialVersionUID = 1L;

    /**
     * Many-to-one, so the mapping lets several filter rows refer to the same geo object.
     */
    @ManyToOne
    private GeoObject geoObject;

    public GeoObject getGeoObject() {
        return geoObject;
    }

    public void setGeoObject(GeoObject geoObject) {
        this.geoObject = geoObject;
    }
}
