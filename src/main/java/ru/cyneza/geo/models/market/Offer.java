/*
 * Abstract JPA entity for a market offer, stored with JOINED inheritance. The columns declared
 * here live in one table, and each concrete subclass keeps its own fields in a table joined to
 * this one by id. An offer links to its user and its branch, records its creation and update
 * times, and stores the contact person's columns in its own row.
 */
package ru.cyneza.geo.models.market;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.Date;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.TemporalEntity;
import ru.cyneza.geo.models.User;

/**
 * An offer a user puts on the market of a branch.
 */
@Entity
@Inheritance(strategy = InheritanceType.JOINED)
public abstract class Offer extends EntityBeanSeq implements TemporalEntity {
    private static final long serialVersionUID = 1L;

    /**
     * Many offers may point to one user, and the offer's row holds the user's foreign key.
     */
    @ManyToOne
    private User user;

    @ManyToOne
    private RSBranch branch;

    /**
     * TIMESTAMP keeps the time of day as well as the date. Nothing here sets either time, so
     * callers fill in both.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdAt;

    @Temporal(TemporalType.TIMESTAMP)
    private Date updatedAt;

    /**
     * The contact person is held as a column of the offer's own table, not as a separate row.
     */
    @Embedded
    private ContactInfo contactInfo;

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public RSBranch getBranch() {
        return branch;
    }

    public void setBranch(RSBranch branch) {
        this.branch = branch;
    }

    public ContactInfo getContactInfo() {
        return contactInfo;
    }

    public void setContactInfo(ContactInfo contactInfo) {
        this.contactInfo = contactInfo;
    }
}
