/*
 * Persistent extra map layer with a key, a display name and a url, linked many-to-many to the web
 * towns that offer it. The towns list starts empty, so callers can add to it directly. This side
 * has no mappedBy, so it owns the join rows, and changes to this list are what get stored.
 */
package ru.cyneza.geo.models.layers;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.ManyToMany;

import ru.cyneza.geo.models.playbill.WebTown;

/**
 * An extra map layer offered in some web towns under a key.
 */
@Entity
public class AdditionalLayer extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    private String key;

    private String name;

    private String url;

    @ManyToMany
    private List<WebTown> towns = new ArrayList<WebTown>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<WebTown> getTowns() {
        return towns;
    }

    public void setTowns(List<WebTown> towns) {
        this.towns = towns;
    }
}
