/*
 * Records a contract an organization signed, with its kind, its number and when it was signed.
 * Orders point to their contract through AdvertismentOrder.contract.
 */
package ru.cyneza.geo.models.advertisment;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import ru.cyneza.geo.models.Organization;

/**
 * A signed advertisement contract of an organization.
 */
@Entity
public class AdvertismentContract extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    @ManyToOne
    private Organization organization;

    /**
     * Shared kind of the contract; several contracts may reference one AdvertismentContractType
     * row.
     */
    @ManyToOne
    private AdvertismentContractType type;

    /**
     * Kept as text, so numbers with letters or leading zeros survive unchanged.
     */
    private String number;

    /**
     * TIMESTAMP keeps the time of day as well as the date.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date signedAt;

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public AdvertismentContractType getType() {
        return type;
    }

    public void setType(AdvertismentContractType type) {
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Date getSignedAt() {
        return signedAt;
    }

    public void setSignedAt(Date signedAt) {
        this.signedAt = signedAt;
    }
}
