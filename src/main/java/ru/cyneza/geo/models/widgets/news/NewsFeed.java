/*
 * Entity for an organization's news feed. Its items are loaded through the inverse side of
 * NewsInformation.newsFeed.
 */
package ru.cyneza.geo.models.widgets.news;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;

import ru.cyneza.geo.models.Organization;

/**
 * A named news feed of an organization.
 */
@Entity
public class NewsFeed extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    private String name;

    @ManyToOne
    private Organization organization;

    /**
     * Filled newest first when loaded from the database, while items added in memory keep
     * insertion order. Adding an item here without setting its newsFeed stores nothing.
     */
    @OneToMany(mappedBy = "newsFeed")
    @OrderBy("createdAt desc")
    private List<NewsInformation> newsInformation = new ArrayList<NewsInformation>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public List<NewsInformation> getNewsInformation() {
        return newsInformation;
    }

    /**
     * Replaces the whole list object; the stored relation still follows each item's newsFeed
     * field.
     */
    public void setNewsInformation(List<NewsInformation> newsInformation) {
        this.newsInformation = newsInformation;
    }
}
