/*
 * Lookup entity for street kinds. Street.getFullName uses only name, followed by a dot, as the
 * prefix. toString also returns name, so displays show the abbreviation rather than fullName.
 */
package ru.cyneza.geo.models.geoobject;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;

/**
 * A kind of street: name is the abbreviation ("ул"), fullName the whole word ("улица").
 */
@Entity
public class StreetType extends EntityBeanSeq {

    private static final long serialVersionUID = 1L;

    private String name;

    private String fullName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    @Override
    public String toString() {
        return name;
    }
}
