/*
 * Contract used by generic voting code. getVotes gives the existing votes, getVoteClass gives the
 * row type for new ones, and the rating is read and written as a plain int.
 */
package ru.cyneza.geo.models.social2;

import com.googlecode.daosupport.models.EntityBean;

import java.io.Serializable;
import java.util.Collection;

/**
 * An entity users vote on; its rating is the sum of its votes' values.
 */
public interface Votable<K extends Serializable> extends EntityBean<K> {

    Collection<Vote> getVotes();

    /** The Vote subclass whose rows hold the votes on this entity. */
    Class<? extends Vote> getVoteClass();

    int getRating();

    void setRating(int rating);

    /** The entity class, also when this object is a Hibernate proxy. */
    Class<?> getRealClass();
}
