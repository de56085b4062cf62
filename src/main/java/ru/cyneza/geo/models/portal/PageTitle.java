/*
 * Entity holding a title for a page key, optionally narrowed to one town and one language. Both
 * webTown and language are nullable, and nothing here checks a page, town and language combination
 * for duplicates.
 */
package ru.cyneza.geo.models.portal;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import ru.cyneza.geo.models.playbill.WebTown;

/**
 * The title of a page, for one town and language or for all of them (webTown or language null).
 */
@Entity
public class PageTitle extends EntityBeanSeq {

    private static final long serialVersionUID = 1L;

    /**
     * Key of the page the title belongs to, matched as plain text with no reference to a page
     * entity.
     */
    private String page;

    @ManyToOne
    private WebTown webTown;

    /** Language tag, e.g. "ru-RU". */
    private String language;

    /**
     * Stored as given, with no length or emptiness check.
     */
    private String title;

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public WebTown getWebTown() {
        return webTown;
    }

    public void setWebTown(WebTown webTown) {
        this.webTown = webTown;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
