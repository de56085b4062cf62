/*
 * Vote subclass whose required subject is a Photo; it owns the link that Photo.votes mirrors.
 */
package ru.cyneza.geo.models.social;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import ru.cyneza.geo.models.social2.Votable;
import ru.cyneza.geo.models.social2.Vote;

/**
 * A user's vote on a photo.
 */
@Entity
public class PhotoVote extends Vote {

    private static final long serialVersionUID = 1L;

    @ManyToOne(optional = false)
    private Photo subject;

    public Photo getSubject() {
        return subject;
    }

    @Override
    public void setSubject(Votable<?> subject) {
        // Any Votable other than a Photo fails here with ClassCastException.
        this.subject = (Photo) subject;
    }
}
