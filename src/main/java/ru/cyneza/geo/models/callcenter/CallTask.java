/*
 * Entity in table calltask2 tracking call-centre work on one organization: an assigned worker, a
 * status and the time of the last update, plus comments that are cascaded with it. The interval
 * constants give durations in milliseconds, built from long arithmetic.
 */
package ru.cyneza.geo.models.callcenter;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

import ru.cyneza.geo.models.AbstractOrganization;
import ru.cyneza.geo.models.User;

@Entity
@Table(name = "calltask2")
public class CallTask extends EntityBeanSeq {

    private static final long serialVersionUID = 1L;

    /**
     * 1000 × 60 × 60 × 24 × 6 = 518,400,000 ms.
     */
    public static final long INTERVAL_FOR_WAIT = 1000L * 60 * 60 * 24 * 6; //6 дней

    /**
     * 1000 × 60 × 60 × 2 = 7,200,000 ms; the day and week constants below are 86,400,000 and
     * 604,800,000 ms.
     */
    public static final long INTERVAL_FOR_LATTER = 1000L * 60 * 60 * 2; //2 часа
    public static final long INTERVAL_FOR_LATTER_DAY = 1000L * 60 * 60 * 24; //день
    public static final long INTERVAL_FOR_LATTER_WEEK = 1000L * 60 * 60 * 24 * 7; //неделя

    /**
     * Same length as INTERVAL_FOR_LATTER, 7,200,000 ms.
     */
    public static final long INTERVAL_FOR_JOB = 1000L * 60 * 60 * 2; //2 часа
            
    public CallTask() {
    }

    public enum StatusType {

        DONE, WAIT1, WAIT2, LATTER, LATTERDAY, LATTERWEEK, NEW, SEND, BOTDONE
    };

    /**
     * One-to-one and mandatory: each task belongs to exactly one organization, referenced through
     * column abstractorganization_id.
     */
    @OneToOne(optional = false)
    @JoinColumn(name = "abstractorganization_id")
    private AbstractOrganization abstractOrganization;

    /**
     * Optional; a task can exist without an assigned worker.
     */
    @ManyToOne
    private User worker;

    /**
     * Stored as the enum name, so renaming a constant breaks existing rows.
     */
    @Enumerated(EnumType.STRING)
    @NotNull
    private StatusType status;

    /**
     * Required; must be set before validation passes.
     */
    @Temporal(value = TemporalType.TIMESTAMP)
    @NotNull
    private Date updatedAt;

    /**
     * Comments are persisted, merged and removed together with the task; CallTaskComment.callTask
     * owns the relation.
     */
    @OneToMany(mappedBy = "callTask", cascade = CascadeType.ALL)
    private List<CallTaskComment> comments;

    public StatusType getStatus() {
        return status;
    }

    public void setStatus(StatusType status) {
        this.status = status;
    }

    public User getWorker() {
        return worker;
    }

    public void setWorker(User worker) {
        this.worker = worker;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public String toString() {
        return String.format("%s(%s, worker: %s, status: %s, updatedAt: %s)",
                getClass().getSimpleName(), getAbstractOrganization(), getWorker(), getStatus(), getUpdatedAt());
    }

    public List<CallTaskComment> getComments() {
        return comments;
    }

    public void setComments(List<CallTaskComment> comments) {
        this.comments = comments;
    }

    public AbstractOrganization getAbstractOrganization() {
        return abstractOrganization;
    }

    public void setAbstractOrganization(AbstractOrganization abstractOrganization) {
        this.abstractOrganization = abstractOrganization;
    }

}
