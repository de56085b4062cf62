/*
 * Entity for a named, described role that can include other roles through the role_childrens join
 * table.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;

@Entity
public class Role extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    private String name;

    private String description;

    /** Roles this role includes. */
    @ManyToMany
    @JoinTable(name = "role_childrens")
    private List<Role> childrens;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the live list with no null check; there is no setter, and since the field has no
     * initializer it is null on a Role built with new.
     */
    public List<Role> getChildrens() {
        return childrens;
    }
}
