/*
 * A JPA entity for a blog post: its author, title, long text and creation time.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Type;

/**
 * A post of the site blog.
 */
@Entity
public class BlogPost extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    @ManyToOne
    private User author;

    private String title;

    /**
     * Hibernate's TextType replaces the default Lob mapping of a String, so the text is stored as
     * a long text column.
     */
    @Lob
    @Type(type = "org.hibernate.type.TextType")
    private String text;

    /**
     * TIMESTAMP keeps the time of day as well as the date, so posts from the same day can be
     * ordered.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdAt;

    public User getAuthor() {
        return author;
    }

    public void setAuthor(User author) {
        this.author = author;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }
}
