/*
 * Join entity linking a news item to a catalog Tag: each row pairs exactly one news item with one
 * tag, and both references are mandatory (optional = false), so a row cannot be saved without
 * either.
 */
package ru.cyneza.geo.models.widgets.news;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import ru.cyneza.geo.models.Tag;

/**
 * A catalog tag a news item is about.
 */
@Entity
public class NewsTag extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    @ManyToOne(optional = false)
    private NewsInformation news;

    @ManyToOne(optional = false)
    private Tag tag;

    public NewsInformation getNews() {
        return news;
    }

    public void setNews(NewsInformation news) {
        this.news = news;
    }

    public Tag getTag() {
        return tag;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }
}
