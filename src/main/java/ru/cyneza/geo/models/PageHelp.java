/*
 * Entity keeping one help text per page key.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;
import javax.persistence.Lob;

import org.hibernate.annotations.Type;

/**
 * Help text of a page.
 */
@Entity
public class PageHelp extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    private String page;

    @Lob
    @Type(type = "org.hibernate.type.TextType")
    private String text;

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
