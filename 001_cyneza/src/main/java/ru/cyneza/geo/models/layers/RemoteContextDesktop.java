package ru.cyneza.geo.models.layers;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;

/**
 * Links a layer or layer group of the desktop client to its copy on the layer server.
 */
@Entity
public class RemoteContextDesktop extends EntityBeanSeq {

    private static final long serialVersionUID = 1L;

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

    public boolean getIsGroup() {
        return isGroup;
    }

    public void setIsGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }
}
