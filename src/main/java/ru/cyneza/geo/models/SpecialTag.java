/*
 * Entity holding only a tag id.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;

/**
 * Marks a tag as special; found by the id of that tag.
 */
@Entity
public class SpecialTag extends EntityBeanSeq {

    private static final long serialVersionUID = 1L;

    /**
     * A raw id, not a mapped Tag, so loading a SpecialTag loads no tag.
     */
    private Long tagId;

    public Long getTagId() {
        return tagId;
    }

    public void setTagId(Long tagId) {
        this.tagId = tagId;
    }
}
