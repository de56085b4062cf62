/*
 * Abstract base entity for single views, stored with joined inheritance. The shared columns sit in
 * one table, and each subclass table adds the subject link. Generic code picks the subclass from
 * Viewable.getUserViewClass and hands the subject in through setSubject.
 */
package ru.cyneza.geo.models.social;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import ru.cyneza.geo.models.EntityWithCreatedAtDate;
import ru.cyneza.geo.models.User;
import ru.cyneza.geo.models.listeners.CreatedAtEntityListener;

/**
 * One view of a Viewable by a user (or an anonymous visitor); subclasses map the subject.
 */
@Entity
@Inheritance(strategy = InheritanceType.JOINED)
@EntityListeners(CreatedAtEntityListener.class)
public abstract class UserView extends EntityBeanSeq implements EntityWithCreatedAtDate {
    private static final long serialVersionUID = 1L;

    /**
     * Nullable, so views without a signed-in user are stored as well.
     */
    @ManyToOne
    private User user;

    /**
     * Nothing in this class sets the time; only the registered listener or a caller can.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdAt;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    /** The viewed entity; each subclass keeps its own kind of subject. */
    public abstract void setSubject(Viewable<?> subject);
}
