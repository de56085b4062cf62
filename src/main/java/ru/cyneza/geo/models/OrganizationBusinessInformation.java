/*
 * Entity holding two free-text fields for an organization: the signer's position and the basis on
 * which they act.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;
import javax.persistence.OneToOne;

/**
 * Who signs contracts for an organization and on what basis.
 */
@Entity
public class OrganizationBusinessInformation extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    /**
     * One-to-one, and this side holds the foreign key, so setting this field is what links the row
     * to its organization.
     */
    @OneToOne
    private Organization organization;

    /**
     * Both texts are plain strings with no validation, and either may be null.
     */
    private String position;

    private String reasonForAction;

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getReasonForAction() {
        return reasonForAction;
    }

    public void setReasonForAction(String reasonForAction) {
        this.reasonForAction = reasonForAction;
    }
}
