/*
 * Holds the four bounds of a working day as minute counts, so one row can be shared by several
 * days with the same hours.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;

/**
 * Working hours of a day as minutes from midnight; the lunch break is optional.
 */
@Entity
public class WorkTimes extends EntityBeanSeq {

    private static final long serialVersionUID = 1L;

    /**
     * For example, 9:00 is 9 × 60 = 540 and 18:00 is 1080.
     */
    private Integer beginWork;
    private Integer endWork;
    /**
     * Integers, so a day without a lunch break leaves both lunch fields null.
     */
    private Integer beginLunch;
    private Integer endLunch;

    public Integer getBeginWork() {
        return beginWork;
    }

    public void setBeginWork(Integer beginWork) {
        this.beginWork = beginWork;
    }

    public Integer getEndWork() {
        return endWork;
    }

    public void setEndWork(Integer endWork) {
        this.endWork = endWork;
    }

    public Integer getBeginLunch() {
        return beginLunch;
    }

    public void setBeginLunch(Integer beginLunch) {
        this.beginLunch = beginLunch;
    }

    public Integer getEndLunch() {
        return endLunch;
    }

    public void setEndLunch(Integer endLunch) {
        this.endLunch = endLunch;
    }
}
