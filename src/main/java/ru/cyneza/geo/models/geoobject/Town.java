/*
 * Geo object subclass for a settlement. It links to its town type through column towntype_id and
 * lazily to its region, and carries a phone code and a population. getFullName builds the display
 * name from the type abbreviation and the name. Street.getFullNameWithTown puts that name in
 * brackets after a street.
 */
package ru.cyneza.geo.models.geoobject;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * A settlement: its kind, region, telephone code and population.
 */
@Entity
public class Town extends GeoObject {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    @JoinColumn(name = "towntype_id")
    private TownType type;

    @ManyToOne(fetch = FetchType.LAZY)
    private Region region;

    /**
     * Kept as a string, so leading zeros of the code are kept.
     */
    private String phoneCode;

    /**
     * Boxed Long, so null means the population is unknown rather than zero.
     */
    private Long population;

    public TownType getType() {
        return type;
    }

    public void setType(TownType type) {
        this.type = type;
    }

    public Region getRegion() {
        return region;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public Long getPopulation() {
        return population;
    }

    public void setPopulation(Long population) {
        this.population = population;
    }

    /**
     * The name with the abbreviated kind in front, e.g. "г. Новокузнецк"; just the name without a
     * kind.
     */
    public String getFullName() {
        if (type == null) {
            return getName();
        }
        // The dot and space are added here, so a type name that already ended with a dot would
        // show two.
        return type.getName() + ". " + getName();
    }
}
