/*
 * Entity linking an organization to an integer type; the many-to-one link lets one organization
 * have several rows.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

/**
 * A geometry of an organization's business of a given type.
 */
@Entity
public class OrganizationBusinessGeometry extends EntityBeanSeq {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    private Organization organization;

    /**
     * Primitive int, 0 when never set; this class gives the numbers no meaning of its own.
     */
    private int type;

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
