/*
 * Entity mapping a short string key to a long URL, using that key directly as the primary key.
 */
package ru.cyneza.geo.models.urlReduction;

import com.googlecode.daosupport.models.EntityBean;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * A long URL kept under a short key, its id.
 */
@Entity
public class ShortLink implements EntityBean<String> {

    private static final long serialVersionUID = 1L;

    /**
     * Not generated, so the key must be assigned with setId before the link is persisted.
     */
    @Id
    private String id;

    /**
     * Widened to 4000 characters so that long URLs fit.
     */
    @Column(length = 4000)
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
