/*
 * Links one day number of an organization to its working hours, which live in a separate WorkTimes
 * row.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;

/**
 * One working day of an organization: the day number (0 is Monday) and its working hours.
 */
@Entity
public class WorkDay extends EntityBeanSeq {

    private static final long serialVersionUID = 1L;

    private Integer dayNum;

    /**
     * A day is attached to its organization by setting this field before it is saved.
     */
    @ManyToOne
    private Organization organization;

    /**
     * New hours are saved with the day.
     */
    @ManyToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE })
    private WorkTimes workTimes;

    public Integer getDayNum() {
        return dayNum;
    }

    public void setDayNum(Integer dayNum) {
        this.dayNum = dayNum;
    }

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public WorkTimes getWorkTimes() {
        return workTimes;
    }

    /**
     * Being many-to-one, one WorkTimes row may be shared by several days, so editing the hours of
     * a shared row changes every day that points to it.
     */
    public void setWorkTimes(WorkTimes workTimes) {
        this.workTimes = workTimes;
    }
}
