/*
 * Entity pairing an identifier with a display name.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;

/**
 * A named place of the portal layout that fragments are put in.
 */
@Entity
public class PortalLayoutPosition extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    /**
     * Two free strings, an identifier and a readable name, both stored as given.
     */
    private String ident;

    private String name;

    public String getIdent() {
        return ident;
    }

    public void setIdent(String ident) {
        this.ident = ident;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
