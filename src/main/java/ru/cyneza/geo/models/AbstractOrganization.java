/*
 * A JPA entity for a company. It links to one branch, to its offices through the inverse side of a
 * mapping, and lazily to its head office.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

/**
 * A company as a whole: its name and comment, its branch (rsBranch) and the organizations (offices)
 * that belong to it.
 */
@Entity
public class AbstractOrganization extends EntityBeanSeq {

    private static final long serialVersionUID = 1L;

    private String name;

    private String comment;

    /**
     * A primitive flag, so it is false until set.
     */
    private boolean archive;

    @ManyToOne
    @JoinColumn(name = "branch_id")
    private RSBranch rsBranch;

    /**
     * This is the inverse side, owned by Organization's abstractOrganization field, so adding to
     * this list alone does not store the link.
     */
    @OneToMany(mappedBy = "abstractOrganization")
    private List<Organization> organizations = new ArrayList<Organization>();

    /**
     * The head office of the company (the organization without a parent).
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "organization_id")
    private Organization organization;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * The name followed by the comment, e.g. "Pharmacy, 24 hours"; just the name without a comment.
     */
    public String getFullName() {
        if (comment == null) {
            return name;
        }
        return name + ", " + comment;
    }

    public boolean isArchive() {
        return archive;
    }

    public void setArchive(boolean archive) {
        this.archive = archive;
    }

    public RSBranch getRsBranch() {
        return rsBranch;
    }

    public void setRsBranch(RSBranch rsBranch) {
        this.rsBranch = rsBranch;
    }

    /**
     * Returns the live mapped collection, not a copy.
     */
    public List<Organization> getOrganizations() {
        return organizations;
    }

    public Organization getOrganization() {
        return organization;
    }

    /**
     * The id of the head office, or null when the company has none.
     */
    public Long getOrganizationId() {
        return organization == null ? null : organization.getId();
    }

    @Override
    public String toString() {
        // Lists and logs show the full name, with the comment if there is one.
        return getFullName();
    }
}
