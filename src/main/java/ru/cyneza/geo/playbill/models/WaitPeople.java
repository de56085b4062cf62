/*
 * Records one user marked as waiting for an event; the row holds only that user, nullable in the
 * mapping.
 */
package ru.cyneza.geo.playbill.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import ru.cyneza.geo.models.User;

/**
 * A user who waits for an event.
 */
@Entity
public class WaitPeople extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    @ManyToOne
    private User user;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
