/*
 * Mapped superclass for votes with no table of its own. Each subclass table carries the value and
 * user columns plus its own subject link.
 */
package ru.cyneza.geo.models.social2;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import ru.cyneza.geo.models.User;

/**
 * One user's vote on a {@link Votable}: +1, -1 or another value.
 */
@MappedSuperclass
public abstract class Vote extends EntityBeanSeq {

    private static final long serialVersionUID = 1L;

    /**
     * Any int is stored; no range is checked here.
     */
    private int value;

    /**
     * Nullable many-to-one link; nothing here prevents one user from voting twice on a subject.
     */
    @ManyToOne
    private User user;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /** The entity voted on; each subclass keeps its own kind of subject. */
    public abstract void setSubject(Votable<?> subject);
}
