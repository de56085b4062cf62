package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;

/**
 * Ties a person to the organization and the branch he works for.
 */
@Entity
public class Employee extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    /**
     * optional = false makes the person required: the join column is not nullable, and saving an
     * employee without a person fails.
     */
    @OneToOne(optional = false)
    private Person person;

    /**
     * Organization and branch are optional many-to-one links, so many employees can share one of
     * each.
     */
    @ManyToOne
    private Organization organization;

    @ManyToOne
    private RSBranch branch;

    /**
     * JPA needs this no-argument constructor to create the entity when it loads it.
     */
    public Employee() {
    }

    public Employee(Person person, Organization organization, RSBranch branch) {
        this.person = person;
        this.organization = organization;
        this.branch = branch;
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public RSBranch getBranch() {
        return branch;
    }

    public void setBranch(RSBranch branch) {
        this.branch = branch;
    }
}
