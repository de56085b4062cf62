/*
 * Embeddable address stored as four string columns of the estate offer's table. All parts are
 * plain strings, and nothing here checks or normalises them.
 */
package ru.cyneza.geo.models.market.offers;

import java.io.Serializable;

import javax.persistence.Embeddable;

/**
 * Where an estate offer is: town and district names, street and number as typed.
 */
@Embeddable
public class EstateBuilding implements Serializable {
    private String town;

    private String district;

    private String street;

    /**
     * A String rather than a number, so a house number is kept exactly as typed, including any
     * non-digit characters.
     */
    private String number;

    private static final long serialVersionUID = 1L;

    public String getTown() {
        return town;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
