/*
 * Keeps three things from one server element: its id, its display name and its child list, all
 * fixed at construction.
 */
package ru.cyneza.geo.gui.layermanager;

import java.util.Date;
import java.util.List;

/**
 * A layer or a layer group on the update server as its LayerService lists it; only groups have
 * children. The layer manager's tree shows it by its name.
 */
public class RemoteElement {
    private final Long remoteId;
    private final String name;
    private final List<RemoteElement> children;

    public RemoteElement(Long remoteId, String name, String author, String commiter, String type, Date lastupdate,
            List<RemoteElement> children, Boolean canAdmin, Boolean canModify) {
        this.remoteId = remoteId;
        this.name = name;
        this.children = children;
    }

    public Long getRemoteId() {
        return remoteId;
    }

    /**
     * Returns the list given to the constructor itself, not a copy, so changes made through it
     * reach this element.
     */
    public List<RemoteElement> getChildren() {
        return children;
    }

    @Override
    public String toString() {
        return name;
    }
}
