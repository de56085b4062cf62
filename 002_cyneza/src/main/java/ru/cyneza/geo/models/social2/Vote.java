package ru.cyneza.geo.models.social2;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.MappedSuperclass;

/**
 * One user's vote on a {@link Votable}: +1, -1 or another value.
 */
@MappedSuperclass
public abstract class Vote extends EntityBeanSeq {

    private static final long serialVersionUID = 1L;

    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
