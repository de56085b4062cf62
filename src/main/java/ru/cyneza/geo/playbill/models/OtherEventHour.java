/*
 * One start time of an OtherEvent, so an event with several showings has one row per time; the
 * event reference is required.
 */
package ru.cyneza.geo.playbill.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A time of day an other event starts at.
 */
@Entity
public class OtherEventHour extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    @ManyToOne(optional = false)
    private OtherEvent event;

    /**
     * TIME mapping keeps only the time of day; the date part of the Date is dropped when stored.
     */
    @Temporal(TemporalType.TIME)
    private Date value;

    public OtherEvent getEvent() {
        return event;
    }

    public void setEvent(OtherEvent event) {
        this.event = event;
    }

    public Date getValue() {
        return value;
    }

    public void setValue(Date value) {
        this.value = value;
    }
}
