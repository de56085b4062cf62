/*
 * A JPA entity whose id comes from EntityBeanSeq. It registers CreatedAtEntityListener for its
 * lifecycle callbacks. The demand holds the branch it was made for, a short name, the long text of
 * the request, an accepted flag and a creation timestamp.
 */
package ru.cyneza.geo.web.demands;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Type;

import ru.cyneza.geo.models.EntityWithCreatedAtDate;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.listeners.CreatedAtEntityListener;

/**
 * A request to add an organization to the catalog; accepted once processed.
 */
@Entity
@EntityListeners(CreatedAtEntityListener.class)
public class OrganizationDemands extends EntityBeanSeq implements EntityWithCreatedAtDate {
    /**
     * Fixed so that serialized demands stay readable while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Many demands may point to one branch, and the column holds the branch's id.
     */
    @ManyToOne
    private RSBranch branch;

    private String name;

    /**
     * Stored as a large object, with Hibernate's TextType mapping it to a text column read and
     * written as a plain String.
     */
    @Lob
    @Type(type = "org.hibernate.type.TextType")
    private String text;

    /**
     * A primitive, so a new demand starts as not accepted and the field can never hold null.
     */
    private boolean accepted;

    /**
     * TIMESTAMP keeps the time of day as well as the date.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdAt;

    public RSBranch getBranch() {
        return branch;
    }

    public void setBranch(RSBranch branch) {
        this.branch = branch;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }
}
