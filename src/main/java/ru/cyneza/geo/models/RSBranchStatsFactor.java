/*
 * Entity tying an RSBranch to a factor that holds between two dates. The class only stores the
 * values, so whoever applies them must pick the row whose range covers the date in question.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * The factor each organization view of a branch counts with between dateBegin and dateEnd.
 */
@Entity
public class RSBranchStatsFactor extends EntityBeanSeq {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    private RSBranch rsBranch;

    /**
     * DATE type, so only the day is kept for both bounds; whether dateEnd is inclusive is decided
     * by the code that reads them.
     */
    @Temporal(TemporalType.DATE)
    private Date dateBegin;

    @Temporal(TemporalType.DATE)
    private Date dateEnd;

    /**
     * Primitive float, 0 when never set; with a factor of 1.5, 10 views would count as 15.
     */
    private float statsFactor;

    public RSBranch getRsBranch() {
        return rsBranch;
    }

    public void setRsBranch(RSBranch rsBranch) {
        this.rsBranch = rsBranch;
    }

    public Date getDateBegin() {
        return dateBegin;
    }

    public void setDateBegin(Date dateBegin) {
        this.dateBegin = dateBegin;
    }

    public Date getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(Date dateEnd) {
        this.dateEnd = dateEnd;
    }

    public float getStatsFactor() {
        return statsFactor;
    }

    public void setStatsFactor(float statsFactor) {
        this.statsFactor = statsFactor;
    }
}
