/*
 * A persisted event photo that carries only a description; Event lists photos many-to-many, and
 * MovieEvent and PlaceEvent each point at one as the main image.
 */
package ru.cyneza.geo.playbill.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;

/**
 * A photo of an event (poster, film shot, photo report).
 */
@Entity
public class EventPhoto extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
