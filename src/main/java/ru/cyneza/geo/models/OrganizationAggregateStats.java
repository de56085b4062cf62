/*
 * Entity holding one visit total per organization and start date. Each row is a total for the day
 * in startedAt, whereas OrganizationStatistic stores single visits.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Visits of an organization card counted for one day.
 */
@Entity
public class OrganizationAggregateStats extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    @ManyToOne
    private Organization organization;

    /**
     * DATE temporal type, so only the day is stored and any time of day in the Date is dropped.
     */
    @Temporal(TemporalType.DATE)
    private Date startedAt;

    /**
     * A float, not an integer, so the total may be fractional; as a primitive it is 0 when never
     * set.
     */
    private float visitsCount;

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public Date getStartedAt() {
        return startedAt;
    }

    public void setStartedAt(Date startedAt) {
        this.startedAt = startedAt;
    }

    public float getVisitsCount() {
        return visitsCount;
    }

    public void setVisitsCount(float visitsCount) {
        this.visitsCount = visitsCount;
    }
}
