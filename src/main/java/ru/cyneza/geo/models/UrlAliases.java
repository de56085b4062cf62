/*
 * Ties a readable alias string to an object id, with appName telling which application the id
 * belongs to.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

/**
 * A readable URL alias of an object (idKey) of one application.
 */
@Entity
public class UrlAliases extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    private Long idKey;

    /**
     * Stored by constant name, so renaming an AppName constant orphans existing rows, while
     * reordering the constants is harmless.
     */
    @Enumerated(EnumType.STRING)
    private AppName appName;

    private String alias;

    public enum AppName {
        CATALOG, NEWS, PLAYBILL
    }

    public Long getIdKey() {
        return idKey;
    }

    public void setIdKey(Long idKey) {
        this.idKey = idKey;
    }

    public AppName getAppName() {
        return appName;
    }

    public void setAppName(AppName appName) {
        this.appName = appName;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
