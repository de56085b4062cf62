/*
 * Chooses which panorama a town shows first: each row holds a town and the required PanoramaName.
 */
package ru.cyneza.geo.models.widgets.panorama;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import ru.cyneza.geo.models.geoobject.Town;

/**
 * A panorama shown first for a town.
 */
@Entity
public class MainPanorama extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    /**
     * Nullable in the mapping, unlike the panorama, so a row can exist without a town.
     */
    @ManyToOne
    private Town town;

    @ManyToOne(optional = false)
    private PanoramaName panorama;

    public Town getTown() {
        return town;
    }

    public void setTown(Town town) {
        this.town = town;
    }

    public PanoramaName getPanorama() {
        return panorama;
    }

    public void setPanorama(PanoramaName panorama) {
        this.panorama = panorama;
    }
}
