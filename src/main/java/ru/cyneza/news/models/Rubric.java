/*
 * Persists a news rubric by name, with the id inherited from EntityBeanSeq.
 */
package ru.cyneza.news.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;

/**
 * A rubric of the news site.
 */
@Entity
public class Rubric extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    /**
     * A plain string column; nothing here makes it unique or non-null.
     */
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
