/*
 * Persistent lookup row holding only a name. CoverObject points at it to say which group a covered
 * geo object falls in.
 */
package ru.cyneza.geo.models.coverzone;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;

/**
 * A named group of cover zones (e.g. delivery areas).
 */
@Entity
public class CoverGroupType extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
