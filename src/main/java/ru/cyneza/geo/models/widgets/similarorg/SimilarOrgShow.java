/*
 * Per-organization switch that decides whether the organization's page lists similar
 * organizations.
 */
package ru.cyneza.geo.models.widgets.similarorg;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;
import javax.persistence.OneToOne;

import ru.cyneza.geo.models.Organization;

/**
 * Whether an organization page shows similar organizations.
 */
@Entity
public class SimilarOrgShow extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    /**
     * Mapped one-to-one, so one switch row goes with one organization.
     */
    @OneToOne
    private Organization organization;

    /**
     * A primitive boolean defaults to false, so a new row hides similar organizations until it is
     * set.
     */
    private boolean show;

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
