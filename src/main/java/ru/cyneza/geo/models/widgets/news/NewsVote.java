/*
 * Stores one vote on a news item as a row holding the required news item, the voting user and an
 * integer value.
 */
package ru.cyneza.geo.models.widgets.news;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import ru.cyneza.geo.models.User;

/**
 * A vote of a user for (positive value) or against a news item.
 */
@Entity
public class NewsVote extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    @ManyToOne(optional = false)
    private NewsInformation subject;

    /**
     * Not marked optional = false, so unlike the subject the user may be null in the mapping.
     */
    @ManyToOne
    private User user;

    /**
     * Any int is stored unchanged; reading its sign as for or against is left to callers, e.g.
     * summing votes +1 and -1 gives 0.
     */
    private int value;

    public NewsInformation getSubject() {
        return subject;
    }

    public void setSubject(NewsInformation subject) {
        this.subject = subject;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
