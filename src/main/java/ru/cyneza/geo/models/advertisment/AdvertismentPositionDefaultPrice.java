/*
 * Gives a default price to a position class, named by a string.
 */
package ru.cyneza.geo.models.advertisment;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.math.BigDecimal;

import javax.persistence.Entity;

/**
 * The price an advertisement position class costs unless the order says otherwise.
 */
@Entity
public class AdvertismentPositionDefaultPrice extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    /**
     * A plain string, not a reference, so nothing in the mapping checks it against an existing
     * class.
     */
    private String advertismentPositionClassName;

    /**
     * BigDecimal keeps the price exact.
     */
    private BigDecimal price;

    public String getAdvertismentPositionClassName() {
        return advertismentPositionClassName;
    }

    public void setAdvertismentPositionClassName(String advertismentPositionClassName) {
        this.advertismentPositionClassName = advertismentPositionClassName;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }
}
