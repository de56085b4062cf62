/*
 * Geo object subclass tied to the country it belongs to. The country is loaded lazily, only when
 * first read within an open session.
 */
package ru.cyneza.geo.models.geoobject;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;

/**
 * A region of a country.
 */
@Entity
public class Region extends GeoObject {

    private static final long serialVersionUID = 1L;

    @ManyToOne(fetch = FetchType.LAZY)
    private Country country;

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }
}
