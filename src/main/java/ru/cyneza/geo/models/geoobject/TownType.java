/*
 * Lookup row for a kind of settlement. Town.getFullName puts this name in front of the town name
 * followed by ". ", and toString returns the same name.
 */
package ru.cyneza.geo.models.geoobject;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;

/**
 * A kind of settlement; name is its abbreviation, e.g. "г" for a city.
 */
@Entity
public class TownType extends EntityBeanSeq {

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
