/*
 * Per-session record pairing an object id with the time a view of it was last counted. The id is
 * fixed, and only time can change.
 */
package ru.cyneza.geo.models.internal.statistic;

import java.io.Serializable;

/**
 * When a session last counted a view of the object with the id. Records are equal when their
 * ids are, so a session holds one record per object.
 */
public class SessionStatisticRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long id;
    private long time;

    public SessionStatisticRecord(Long id, long time) {
        this.id = id;
        this.time = time;
    }

    public Long getId() {
        return id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality ignores time, so updating time on a record held in a HashSet keeps it findable.
        // The id must not be null, or equals and hashCode throw NullPointerException.
        return obj instanceof SessionStatisticRecord && id.equals(((SessionStatisticRecord) obj).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
