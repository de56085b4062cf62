package ru.cyneza.geo.gui.layermanager;

import java.util.Date;
import java.util.List;

/**
 * A layer or a layer group on the layer server; only groups have children.
 */
public class RemoteElement {

    private final Long remoteId;
    private final String name;
    private final String author;
    private final String commiter;
    private final String type;
    private final Date lastupdate;
    private final List<RemoteElement> children;
    private final Boolean canAdmin;
    private final Boolean canModify;

    public RemoteElement(Long remoteId, String name, String author, String commiter, String type, Date lastupdate,
            List<RemoteElement> children, Boolean canAdmin, Boolean canModify) {
        this.remoteId = remoteId;
        this.name = name;
        this.author = author;
        this.commiter = commiter;
        this.type = type;
        this.lastupdate = lastupdate;
        this.children = children;
        this.canAdmin = canAdmin;
        this.canModify = canModify;
    }

    public Long getRemoteId() {
        return remoteId;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getCommiter() {
        return commiter;
    }

    public String getType() {
        return type;
    }

    public Date getLastupdate() {
        return lastupdate;
    }

    public List<RemoteElement> getChildren() {
        return children;
    }

    public Boolean getCanAdmin() {
        return canAdmin;
    }

    public Boolean getCanModify() {
        return canModify;
    }
}
