/*
 * Geo object subclass tied to one town. The town is fetched lazily, so reading it outside an open
 * session can fail.
 */
package ru.cyneza.geo.models.geoobject;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;

/**
 * A district of a town.
 */
@Entity
public class District extends GeoObject {

    private static final long serialVersionUID = 1L;

    @ManyToOne(fetch = FetchType.LAZY)
    private Town town;

    public Town getTown() {
        return town;
    }

    public void setTown(Town town) {
        this.town = town;
    }
}
