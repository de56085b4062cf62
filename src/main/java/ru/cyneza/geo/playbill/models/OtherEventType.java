/*
 * A persisted kind of OtherEvent known by its name; locale_othereventtype rows give its name in
 * each locale.
 */
package ru.cyneza.geo.playbill.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;

/**
 * A kind of other event (concert, exhibition...).
 */
@Entity
public class OtherEventType extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
