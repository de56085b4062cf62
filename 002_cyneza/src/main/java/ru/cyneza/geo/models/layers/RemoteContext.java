package ru.cyneza.geo.models.layers;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;

/**
 * A layer context served by another server.
 */
@Entity
public class RemoteContext extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    private String name;

    private String url;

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
}
