/*
 * A JPA entity with a module's name and description as plain columns; it declares no relations to
 * other entities.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;

/**
 * A module of the site access can be granted to.
 */
@Entity
public class AccessModule extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    private String name;

    private String description;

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
}
