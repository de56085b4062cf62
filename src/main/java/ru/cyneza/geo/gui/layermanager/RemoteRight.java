/*
 * A mutable bean for the sharing rights of one layer, filled through setters and read back through
 * getters. The per-user list is created once, and only its contents change.
 */
package ru.cyneza.geo.gui.layermanager;

import java.util.ArrayList;
import java.util.List;

/**
 * The sharing rights of a layer on the layer server: for everyone and for each user.
 */
public class RemoteRight {

    private Long remoteId;
    private String elementName;
    /**
     * These are boxed flags that stay null until set, so code that unboxes them needs them set
     * first.
     */
    private Boolean publicRead;
    private Boolean publicModify;
    private final List<RemoteUserRight> usersRight = new ArrayList<RemoteUserRight>();

    public Long getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(Long remoteId) {
        this.remoteId = remoteId;
    }

    public String getElementName() {
        return elementName;
    }

    public void setElementName(String elementName) {
        this.elementName = elementName;
    }

    public Boolean isPublicRead() {
        return publicRead;
    }

    public void setPublicRead(Boolean publicRead) {
        this.publicRead = publicRead;
    }

    public Boolean isPublicModify() {
        return publicModify;
    }

    public void setPublicModify(Boolean publicModify) {
        this.publicModify = publicModify;
    }

    /**
     * Returns the live list, so user rights are added by calling add on it; no setter replaces it.
     */
    public List<RemoteUserRight> getUsersRight() {
        return usersRight;
    }
}
