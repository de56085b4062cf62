/*
 * Entity on the desktop side that pairs the local id of one layer or group with the remote id the
 * server gave it; isGroup tells which kind of item the pair is for.
 */
package ru.cyneza.geo.models.layers;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;

/**
 * The desktop client's link of one of its layers or layer groups (by its local id) to its copy on
 * the update server's LayerService (by the remote id the server gave it).
 */
@Entity
public class RemoteContextDesktop extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    /**
     * Boxed Long, so either id can be null until it is set.
     */
    private Long localId;

    private Long remoteId;

    private boolean isGroup;

    public Long getLocalId() {
        return localId;
    }

    public void setLocalId(Long localId) {
        this.localId = localId;
    }

    public Long getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(Long remoteId) {
        this.remoteId = remoteId;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setIsGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }
}
