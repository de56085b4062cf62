/*
 * Mapped superclass that adds createdAt and updatedAt timestamp columns to every entity extending
 * it. The fields are plain, so they change only through the setters or a listener that calls them.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.Date;

import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Base of entities that keep their creation and last update time in createdAt and updatedAt.
 * LegacyTemporalListener fills both by property name on insert and update.
 */
@MappedSuperclass
public abstract class TemporalEntityBean extends EntityBeanSeq implements TemporalEntity {

    private static final long serialVersionUID = 1L;

    /**
     * TIMESTAMP keeps both date and time; the value is null until something sets it.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdAt;

    /**
     * Also TIMESTAMP and null until set; on a new row that has never been updated it may stay
     * null.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date updatedAt;

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }
}
