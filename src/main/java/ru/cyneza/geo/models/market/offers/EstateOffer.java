/*
 * Concrete offer for real estate, adding to Offer the deal kind, estate and room types, a currency
 * and price, floor area, floor, an embedded address and a list of images. Under the JOINED
 * inheritance of Offer, these columns sit in a table of their own, joined to the offer row by id.
 */
package ru.cyneza.geo.models.market.offers;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToMany;

import ru.cyneza.geo.models.ImageInFS;
import ru.cyneza.geo.models.estate.Currency;
import ru.cyneza.geo.models.estate.EstateType;
import ru.cyneza.geo.models.estate.RoomType;
import ru.cyneza.geo.models.market.Offer;
import ru.cyneza.geo.models.market.OfferType;

/**
 * An offer of a flat, house or other estate, priced in one currency.
 */
@Entity
public class EstateOffer extends Offer {
    private static final long serialVersionUID = 1L;

    /**
     * All four enums are stored by constant name, so reordering constants is harmless but renaming
     * one leaves stored rows unreadable.
     */
    @Enumerated(EnumType.STRING)
    private OfferType offerType;

    @Enumerated(EnumType.STRING)
    private EstateType estateType;

    @Enumerated(EnumType.STRING)
    private RoomType roomType;

    @Enumerated(EnumType.STRING)
    private Currency currency;

    /**
     * A BigInteger, so the price is a whole number with no fraction part and no fixed upper bound.
     */
    private BigInteger price;

    /**
     * Boxed types, so area and floor may be null when not given.
     */
    private Double totalSpace;

    private Integer floor;

    /**
     * Starts as an empty EstateBuilding, so getBuilding does not return null on a new offer unless
     * setBuilding(null) is called.
     */
    @Embedded
    private EstateBuilding building = new EstateBuilding();

    /**
     * ManyToMany, so one stored image may belong to several offers; the list starts empty and the
     * getter returns it live.
     */
    @ManyToMany
    private List<ImageInFS> images = new ArrayList<ImageInFS>();

    public OfferType getOfferType() {
        return offerType;
    }

    public void setOfferType(OfferType offerType) {
        this.offerType = offerType;
    }

    public EstateType getEstateType() {
        return estateType;
    }

    public void setEstateType(EstateType estateType) {
        this.estateType = estateType;
    }

    public RoomType getRoomType() {
        return roomType;
    }

    public void setRoomType(RoomType roomType) {
        this.roomType = roomType;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public BigInteger getPrice() {
        return price;
    }

    public void setPrice(BigInteger price) {
        this.price = price;
    }

    public Double getTotalSpace() {
        return totalSpace;
    }

    public void setTotalSpace(Double totalSpace) {
        this.totalSpace = totalSpace;
    }

    public Integer getFloor() {
        return floor;
    }

    public void setFloor(Integer floor) {
        this.floor = floor;
    }

    public EstateBuilding getBuilding() {
        return building;
    }

    public void setBuilding(EstateBuilding building) {
        this.building = building;
    }

    public List<ImageInFS> getImages() {
        return images;
    }

    public void setImages(List<ImageInFS> images) {
        this.images = images;
    }
}
