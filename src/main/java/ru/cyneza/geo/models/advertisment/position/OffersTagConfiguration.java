/*
 * Stores the offers tag and its article, which OffersTagPosition rows refer to through their
 * configuration.
 */
package ru.cyneza.geo.models.advertisment.position;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;

import ru.cyneza.geo.models.Tag;

/**
 * The offers tag: the tag organizations with offers are listed under, and the article that
 * describes the offers.
 */
@Entity
public class OffersTagConfiguration extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    /**
     * A Lob byte array, so the article is kept as raw bytes, not text, and its encoding is up to
     * whoever writes it.
     */
    @Lob
    private byte[] article;

    @ManyToOne
    private Tag tag;

    public byte[] getArticle() {
        return article;
    }

    public void setArticle(byte[] article) {
        this.article = article;
    }

    public Tag getTag() {
        return tag;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }
}
