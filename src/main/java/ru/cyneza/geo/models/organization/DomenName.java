/*
 * Entity linking a domain name string to an organization; through the ManyToOne link, several
 * names may point at the same organization.
 */
package ru.cyneza.geo.models.organization;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import ru.cyneza.geo.models.Organization;

/**
 * A domain name that opens the page of an organization.
 */
@Entity
public class DomenName extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    /**
     * Not marked optional = false, so a name without an organization can be stored.
     */
    @ManyToOne
    private Organization organization;

    private String name;

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
