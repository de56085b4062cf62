/*
 * Records one link of a manager to an organization, with its status and the date it lasts until.
 * Nothing in the mapping prevents several rows for the same pair.
 */
package ru.cyneza.geo.models.advertisment;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.User;

/**
 * A manager asking for (REQUEST) or holding (APPROVED) an organization until endDate.
 */
@Entity
public class ManagerToOrganization extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    /**
     * Both ends are required, so a row cannot be saved without an organization and a manager.
     */
    @ManyToOne(optional = false)
    private Organization organization;

    @ManyToOne(optional = false)
    private User manager;

    @Enumerated(EnumType.STRING)
    private Status status;

    @Temporal(TemporalType.TIMESTAMP)
    private Date endDate;

    /**
     * Beyond the two states above, REJECTED marks a request that was turned down. The constants
     * are stored by name, so they must not be renamed.
     */
    public enum Status {
        REQUEST, APPROVED, REJECTED
    }

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public User getManager() {
        return manager;
    }

    public void setManager(User manager) {
        this.manager = manager;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
