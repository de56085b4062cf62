/*
 * Entity for a named page skin, optionally owned by a single organization.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;

/**
 * A page skin; one with no organization id is available to every organization.
 */
@Entity
public class SkinningTemplates extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    private String name;

    /**
     * Boxed Long so it can be null; null marks a skin open to every organization, and otherwise it
     * holds the owning organization's id.
     */
    private Long organizationId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }
}
