/*
 * Persistent record of one save of an organization: who saved it, when, and the field-level
 * changes made in that save. The changes list is only the inverse side. Adding an
 * OrganizationChanges to it writes nothing unless that change's own audit field points back at
 * this record.
 */
package ru.cyneza.geo.models.callcenter.audit;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.User;

/**
 * One save of an organization by a worker, with the fields it changed.
 */
@Entity
public class OrganizationAudit extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    @ManyToOne
    private User worker;

    @Temporal(TemporalType.TIMESTAMP)
    private Date dateUpdate;

    @ManyToOne
    private Organization organization;

    /**
     * Starts as an empty list rather than null, so callers can add to it at once. setChanges
     * replaces the list object itself.
     */
    @OneToMany(mappedBy = "audit")
    private List<OrganizationChanges> changes = new ArrayList<OrganizationChanges>();

    public User getWorker() {
        return worker;
    }

    public void setWorker(User worker) {
        this.worker = worker;
    }

    public Date getDateUpdate() {
        return dateUpdate;
    }

    public void setDateUpdate(Date dateUpdate) {
        this.dateUpdate = dateUpdate;
    }

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public List<OrganizationChanges> getChanges() {
        return changes;
    }

    public void setChanges(List<OrganizationChanges> changes) {
        this.changes = changes;
    }
}
