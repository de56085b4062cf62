/*
 * Geo object subclass adding a telephone code. The code is kept as a string, so a leading plus or
 * zero is kept.
 */
package ru.cyneza.geo.models.geoobject;

import javax.persistence.Entity;

/**
 * A country with its international telephone code.
 */
@Entity
public class Country extends GeoObject {

    private static final long serialVersionUID = 1L;

    private String phoneCode;

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }
}
