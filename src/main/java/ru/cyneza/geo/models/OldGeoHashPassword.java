/*
 * Entity linking a user id to one stored hash string; nothing else is kept.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;

/**
 * Password hash of a user in the format of the old geo server.
 */
@Entity
public class OldGeoHashPassword extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    /**
     * A plain id, not a mapped relation, so no user row is loaded with it.
     */
    private Long userId;

    /**
     * Stored as given; this class neither computes nor checks hashes.
     */
    private String hash;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}
