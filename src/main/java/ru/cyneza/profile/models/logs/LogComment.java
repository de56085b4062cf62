/*
 * Persists a comment whose subject is a profile log entry, narrowing the generic Commentable
 * subject of Comment to ProfileLog.
 */
package ru.cyneza.profile.models.logs;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import ru.cyneza.geo.models.social.Comment;
import ru.cyneza.geo.models.social.Commentable;

/**
 * A comment on a profile log entry.
 */
@Entity
public class LogComment extends Comment {
    private static final long serialVersionUID = 1L;

    @ManyToOne
    private ProfileLog subject;

    @Override
    public ProfileLog getSubject() {
        return subject;
    }

    @Override
    public void setSubject(Commentable subject) {
        // The cast throws ClassCastException for any other Commentable, so only ProfileLog
        // subjects may be set.
        this.subject = (ProfileLog) subject;
    }
}
