/*
 * A persisted tag holding only a name, used to group panoramas.
 */
package ru.cyneza.geo.models.widgets.panorama;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;

/**
 * A tag panoramas are grouped by.
 */
@Entity
public class PanoramTag extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
