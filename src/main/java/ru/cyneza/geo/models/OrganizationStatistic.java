/*
 * Entity logging one visit: the organization, when it happened, the client ip and the application
 * name. It keeps one row per visit, unlike the per-day totals in OrganizationAggregateStats.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * One recorded visit of an organization card.
 */
@Entity
public class OrganizationStatistic extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    @ManyToOne
    private Organization organization;

    /**
     * TIMESTAMP keeps both date and time, so visits on the same day keep their separate times.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdAt;

    /**
     * A plain string with no format check; any address text the caller passes is stored.
     */
    private String ip;

    /** The application the visit was made in. */
    private String appname;

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }
}
