/*
 * Holds an order of an organization with its status, its validity period and the contract it falls
 * under. Payments refer to an order through AdvertismentPayment.order.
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

/**
 * An order of an organization for advertisement positions, in force from startAt to endAt.
 */
@Entity
public class AdvertismentOrder extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    @ManyToOne
    private Organization organization;

    /**
     * Stored by constant name, so Status constants can be reordered but not renamed without
     * migrating existing rows.
     */
    @Enumerated(EnumType.STRING)
    private Status status;

    /**
     * Both bounds are full timestamps, so an order can start and end at a time of day, not only on
     * a date.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date startAt;

    @Temporal(TemporalType.TIMESTAMP)
    private Date endAt;

    /**
     * Optional in the mapping, so an order may exist with no contract yet.
     */
    @ManyToOne
    private AdvertismentContract contract;

    public enum Status {
        NEW, ACTIVE, CLOSED
    }

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Date getStartAt() {
        return startAt;
    }

    public void setStartAt(Date startAt) {
        this.startAt = startAt;
    }

    public Date getEndAt() {
        return endAt;
    }

    public void setEndAt(Date endAt) {
        this.endAt = endAt;
    }

    public AdvertismentContract getContract() {
        return contract;
    }

    public void setContract(AdvertismentContract contract) {
        this.contract = contract;
    }
}
