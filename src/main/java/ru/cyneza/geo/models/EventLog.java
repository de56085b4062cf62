/*
 * A JPA entity for one feed entry. It has setters for all its fields but a getter only for branch.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * One entry of the portal's event feed: what happened (type and text), to which object (eventId),
 * by whom, in which branch and when.
 */
@Entity
public class EventLog extends EntityBeanSeq {

    private static final long serialVersionUID = 1L;

    /**
     * The column is declared with length 1000, so longer text does not fit it.
     */
    @Column(length = 1000)
    private String text;

    /** Whether the entry may be commented on. */
    private boolean discuss;

    @Temporal(TemporalType.TIMESTAMP)
    private Date date;

    /**
     * A plain Long column, not a mapped relation, so nothing checks that the object it names
     * exists.
     */
    private Long eventId;

    /**
     * STRING stores the constant's name, so renaming an EventLogType constant breaks existing
     * rows, while reordering the constants does not.
     */
    @Enumerated(EnumType.STRING)
    private EventLogType eventType;

    /** Name of the author as shown in the feed. */
    private String name;

    /**
     * The user link and the stored name are separate, so the shown name stays as it was written
     * even if the user changes.
     */
    @ManyToOne
    private User user;

    @ManyToOne
    private RSBranch branch;

    public void setText(String text) {
        this.text = text;
    }

    public void setDiscuss(boolean discuss) {
        this.discuss = discuss;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public void setEventType(EventLogType eventType) {
        this.eventType = eventType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public RSBranch getBranch() {
        return branch;
    }

    public void setBranch(RSBranch branch) {
        this.branch = branch;
    }
}
