/*
 * Plain serializable value holder, not an entity, gathering the parts of a building's address from
 * region down to house number and postal index. Nothing here checks that the district, street and
 * town belong together or to the region. Each setter stores its argument as given, and any part
 * may stay null.
 */
package ru.cyneza.geo.models.geoobject.building;

import java.io.Serializable;

import ru.cyneza.geo.models.geoobject.District;
import ru.cyneza.geo.models.geoobject.Region;
import ru.cyneza.geo.models.geoobject.Street;
import ru.cyneza.geo.models.geoobject.Town;

/**
 * The address parts of a building, detached from the building itself.
 */
public class Address implements Serializable {

    private static final long serialVersionUID = 1L;

    private Region region;
    private Town town;
    private District district;
    private Street street;
    /**
     * House number as text, so values holding letters or a slash fit.
     */
    private String number;
    /**
     * Postal index as text, which keeps any leading zeros.
     */
    private String postIndex;

    public Region getRegion() {
        return region;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public Town getTown() {
        return town;
    }

    public void setTown(Town town) {
        this.town = town;
    }

    public District getDistrict() {
        return district;
    }

    public void setDistrict(District district) {
        this.district = district;
    }

    public Street getStreet() {
        return street;
    }

    public void setStreet(Street street) {
        this.street = street;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPostIndex() {
        return postIndex;
    }

    public void setPostIndex(String postIndex) {
        this.postIndex = postIndex;
    }
}
