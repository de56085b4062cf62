/*
 * Keeps one free-text note linked one-to-one to an organization.
 */
package ru.cyneza.geo.models.advertisment;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.OneToOne;

import org.hibernate.annotations.Type;

import ru.cyneza.geo.models.Organization;

/**
 * A note the managers keep about an organization.
 */
@Entity
public class OrganizationComment extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    /**
     * Mapped one-to-one, with this side holding the link to the organization.
     */
    @OneToOne
    private Organization organization;

    /**
     * Lob with TextType maps to an unbounded text column, so long notes are not cut to a varchar
     * length.
     */
    @Lob
    @Type(type = "org.hibernate.type.TextType")
    private String text;

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
