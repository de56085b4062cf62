/*
 * Persists a news item: its title, long text, rubric and creation time, with the id inherited from
 * EntityBeanSeq.
 */
package ru.cyneza.news.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Type;

/**
 * A news item of the news site.
 */
@Entity
public class Tiding extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    private String title;

    /**
     * Mapped through Hibernate's TextType, so the text is read and written as one long string
     * column instead of a LOB locator.
     */
    @Lob
    @Type(type = "org.hibernate.type.TextType")
    private String text;

    /**
     * Many news items can share one rubric. A null value leaves the item without a rubric.
     */
    @ManyToOne
    private Rubric rubric;

    /**
     * TIMESTAMP keeps the time of day as well as the date.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdAt;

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

    public Rubric getRubric() {
        return rubric;
    }

    public void setRubric(Rubric rubric) {
        this.rubric = rubric;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }
}
