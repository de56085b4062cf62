/*
 * Entity holding a mark value and its author; it maps no link to what was marked.
 */
package ru.cyneza.geo.models.social;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import ru.cyneza.geo.models.User;

/**
 * A mark a user gave something.
 */
@Entity
public class Mark extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    /**
     * Any int is accepted; no range is checked here.
     */
    private int value;

    @ManyToOne
    private User author;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public User getAuthor() {
        return author;
    }

    public void setAuthor(User author) {
        this.author = author;
    }
}
