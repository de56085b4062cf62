/*
 * Entity storing one article path together with a tag id.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;

/**
 * The offers tag of the desktop data: the tag's id and the path of its article.
 */
@Entity
public class OffersTag extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    private String article;

    /**
     * A raw id rather than a mapped Tag relation, so JPA loads no Tag with it and resolving the
     * tag is left to the caller.
     */
    private Long tagId;

    public String getArticle() {
        return article;
    }

    public void setArticle(String article) {
        this.article = article;
    }

    public Long getTagId() {
        return tagId;
    }

    public void setTagId(Long tagId) {
        this.tagId = tagId;
    }
}
