/*
 * Entity of a catalogue heading with an inverse list of keywords and an owned many-to-many to
 * organizations over tag_organization. OrganizationTag maps the same table row by row and adds the
 * order rate column, which is left at its default when links are made here.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;

/**
 * A catalogue heading. Organizations are linked to it through tag_organization, the table that
 * OrganizationTag maps row by row.
 */
@Entity
public class Tag extends EntityBeanSeq {

    private static final long serialVersionUID = 1L;

    private String name;

    /**
     * Inverse side, mapped by Keyword.tag: adding a keyword to this list alone stores nothing,
     * because the keyword's tag field must also be set.
     */
    @OneToMany(mappedBy = "tag")
    private List<Keyword> keywords = new ArrayList<Keyword>();

    /**
     * Owns the link rows of tag_organization, so removing an organization here deletes its row.
     */
    @ManyToMany
    @JoinTable(name = "tag_organization", joinColumns = @JoinColumn(name = "tags_id"),
            inverseJoinColumns = @JoinColumn(name = "organizations_id"))
    private List<Organization> organizations = new ArrayList<Organization>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Keyword> getKeywords() {
        return keywords;
    }

    /**
     * The live list; adding to it or removing from it changes the link rows at the next flush.
     */
    public List<Organization> getOrganizations() {
        return organizations;
    }

    /**
     * Unlinks this tag from the organization; the link row goes on the next flush.
     */
    public void removeFromOrganization(Organization organization) {
        // List.remove drops only the first element equal to the argument and does nothing if none
        // matches.
        organizations.remove(organization);
    }

    @Override
    public String toString() {
        // Returns the name, which is null when none was set.
        return name;
    }
}
