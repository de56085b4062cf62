/*
 * Persistent lookup row for a kind of geo object, holding only a name. toString returns that name,
 * which may be null, so it displays as just the name.
 */
package ru.cyneza.geo.models.geoobject;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;

/**
 * A kind of map object, e.g. a school or a park, shown as its name.
 */
@Entity
public class GeoobjectType extends EntityBeanSeq {

    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
