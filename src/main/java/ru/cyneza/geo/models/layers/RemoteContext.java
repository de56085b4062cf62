/*
 * JPA entity for one group or layer held by the server; isGroup tells which. A layer can point to
 * its group through groupContext, a link back to this same entity, and it keeps its layer settings
 * as XML text in layerContextXml. Access is described two ways: the publicRead and publicModify
 * flags apply to everyone, and per-login rights sit in the embedded rights collection. author,
 * commiter and lastUpdate are plain fields that nothing here fills, so the code that saves a
 * commit must set them.
 */
package ru.cyneza.geo.models.layers;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CollectionTable;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Type;

/**
 * A group or a layer that a desktop client committed to the LayerService. Its id is the remote
 * id the clients know it by. A layer keeps its LayerContext as XML and may sit in a group.
 */
@Entity
public class RemoteContext extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    private String name;

    /**
     * True when this row is a group rather than a layer; the getter is isGroup() and the setter
     * setIsGroup().
     */
    private boolean isGroup;

    /** Login of the user who committed it first. */
    private String author;

    /** Login of the user who committed it last. */
    private String commiter;

    /**
     * TIMESTAMP keeps the time of day as well as the date.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date lastUpdate;

    /**
     * Null when the layer sits in no group.
     */
    @ManyToOne
    private RemoteContext groupContext;

    private boolean publicRead;

    private boolean publicModify;

    /**
     * The RemoteContextRight values have no identity of their own. They are stored in the
     * remotecontext_rights table, with each row keyed to this context.
     */
    @ElementCollection
    @CollectionTable(name = "remotecontext_rights")
    private List<RemoteContextRight> rights = new ArrayList<RemoteContextRight>();

    /**
     * Mapped to a text column through Hibernate's TextType rather than a binary LOB, so the XML is
     * stored and read as a plain string.
     */
    @Lob
    @Type(type = "org.hibernate.type.TextType")
    private String layerContextXml;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setIsGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCommiter() {
        return commiter;
    }

    public void setCommiter(String commiter) {
        this.commiter = commiter;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public RemoteContext getGroupContext() {
        return groupContext;
    }

    public void setGroupContext(RemoteContext groupContext) {
        this.groupContext = groupContext;
    }

    public boolean isPublicRead() {
        return publicRead;
    }

    public void setPublicRead(boolean publicRead) {
        this.publicRead = publicRead;
    }

    public boolean isPublicModify() {
        return publicModify;
    }

    public void setPublicModify(boolean publicModify) {
        this.publicModify = publicModify;
    }

    /**
     * Returns the live list and there is no setter, so callers add and remove rights on this list
     * directly.
     */
    public List<RemoteContextRight> getRights() {
        return rights;
    }

    public String getLayerContextXml() {
        return layerContextXml;
    }

    public void setLayerContextXml(String layerContextXml) {
        this.layerContextXml = layerContextXml;
    }
}
