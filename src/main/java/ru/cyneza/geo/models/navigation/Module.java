/*
 * Entity for one navigation module, holding a display name and an IMEI stored as a string.
 */
package ru.cyneza.geo.models.navigation;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;

/**
 * A navigation module (tracker) that sends messages.
 */
@Entity
public class Module extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    private String name;

    /**
     * A String, so leading zeros are kept and no numeric range applies.
     */
    private String imei;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }
}
