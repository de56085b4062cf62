/*
 * Entity for one search word with an optional many-to-one link to a Tag; Tag.keywords is the
 * inverse side, mapped by this field.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

/**
 * A search word. It belongs to a tag, or to no tag when an organization carries it directly.
 */
@Entity
public class Keyword extends EntityBeanSeq {

    private static final long serialVersionUID = 1L;

    private String name;

    /**
     * Owning side of the link: only setting this field changes the stored tag, and editing
     * Tag.keywords alone does not.
     */
    @ManyToOne
    private Tag tag;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Tag getTag() {
        return tag;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }
}
