/*
 * Entity over the same tag_organization table that Tag.organizations uses as its join table,
 * adding an order rate column. Both mappings share the tags_id and organizations_id columns, so
 * rows written through either one are visible to the other.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * One row of tag_organization: an organization carries a tag at a given position.
 */
@Entity
@Table(name = "tag_organization")
public class OrganizationTag extends EntityBeanSeq {

    private static final long serialVersionUID = 1L;

    /**
     * The name organizations_id must match the inverse join column of Tag.organizations, because
     * both map the same table.
     */
    @ManyToOne
    @JoinColumn(name = "organizations_id")
    private Organization organization;

    /**
     * tags_id must likewise match the join column of Tag.organizations.
     */
    @ManyToOne
    @JoinColumn(name = "tags_id")
    private Tag tag;

    // Tag.organizations writes rows of this table without an order rate.
    @Column(columnDefinition = "integer default 0 not null")
    private int orderRate;

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public Tag getTag() {
        return tag;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }

    /**
     * A primitive int, so a loaded row always has a value; for rows added through
     * Tag.organizations it is the column default 0.
     */
    public int getOrderRate() {
        return orderRate;
    }

    public void setOrderRate(int orderRate) {
        this.orderRate = orderRate;
    }
}
