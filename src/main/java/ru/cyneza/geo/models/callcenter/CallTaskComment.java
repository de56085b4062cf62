/*
 * Persistent record of one step taken on a call task: the task it belongs to, the user who took
 * it, the status set then, when that happened, and optional free text. It holds no logic. Every
 * accessor reads or writes its field as is, so keeping status and updatedAt in line with the task
 * falls to the callers.
 */
package ru.cyneza.geo.models.callcenter;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Type;

import ru.cyneza.geo.models.User;

/**
 * What an operator did on a call task: the status he set and when.
 */
@Entity
public class CallTaskComment extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    /**
     * optional = false means a comment must have its task set before it is saved. Unlike worker,
     * this link may not be null.
     */
    @ManyToOne(optional = false)
    private CallTask callTask;

    @ManyToOne
    private User worker;

    /**
     * Stored as the constant's name, not its position. Reordering StatusType constants is
     * harmless, but renaming one leaves existing rows unreadable.
     */
    @Enumerated(EnumType.STRING)
    private CallTask.StatusType status;

    @Temporal(TemporalType.TIMESTAMP)
    private Date updatedAt;

    /**
     * Mapped through Hibernate's TextType as an unbounded text column, so long notes are not cut
     * to a string column length.
     */
    @Lob
    @Type(type = "org.hibernate.type.TextType")
    private String text;

    public CallTask getCallTask() {
        return callTask;
    }

    public void setCallTask(CallTask callTask) {
        this.callTask = callTask;
    }

    public User getWorker() {
        return worker;
    }

    public void setWorker(User worker) {
        this.worker = worker;
    }

    public CallTask.StatusType getStatus() {
        return status;
    }

    public void setStatus(CallTask.StatusType status) {
        this.status = status;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
