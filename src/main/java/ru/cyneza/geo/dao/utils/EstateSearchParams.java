/*
 * Collects the filters of an estate search in one bean. It is passed with a BankExchangeCurrency
 * to OfferDao's findEstateOffers and findEstateOffersCount. Reference fields start null, and the
 * two flags are primitive booleans.
 */
package ru.cyneza.geo.dao.utils;

import java.math.BigInteger;

import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.estate.Currency;
import ru.cyneza.geo.models.estate.EstateType;
import ru.cyneza.geo.models.estate.RoomType;
import ru.cyneza.geo.models.geoobject.Town;
import ru.cyneza.geo.models.market.OfferType;

/**
 * What an estate search asks for; a null field does not filter.
 */
public class EstateSearchParams {
    private OfferType offerType;

    private EstateType estateType;

    private RoomType roomType;

    /**
     * startPrice and endPrice are whole BigInteger amounts, the type CurrencyUtils.convertPrice
     * takes, with currency as one side. Either may be null on its own, and nothing here checks
     * that start is below end.
     */
    private BigInteger startPrice;

    private BigInteger endPrice;

    private Currency currency;

    /**
     * This is a boxed Double, so an unset area is null rather than 0.
     */
    private Double totalSpace;

    /**
     * branch and town are separate fields, and nothing here checks that the town lies in the
     * branch.
     */
    private RSBranch branch;

    private Town town;

    private String district;

    /**
     * notFirstFloor and onlyWithPhoto cannot be null as the class comment assumes, so false, their
     * default, stands for not set.
     */
    private boolean notFirstFloor;

    private boolean onlyWithPhoto;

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

    public BigInteger getStartPrice() {
        return startPrice;
    }

    public void setStartPrice(BigInteger startPrice) {
        this.startPrice = startPrice;
    }

    public BigInteger getEndPrice() {
        return endPrice;
    }

    public void setEndPrice(BigInteger endPrice) {
        this.endPrice = endPrice;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public Double getTotalSpace() {
        return totalSpace;
    }

    public void setTotalSpace(Double totalSpace) {
        this.totalSpace = totalSpace;
    }

    public RSBranch getBranch() {
        return branch;
    }

    public void setBranch(RSBranch branch) {
        this.branch = branch;
    }

    public Town getTown() {
        return town;
    }

    public void setTown(Town town) {
        this.town = town;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public boolean isNotFirstFloor() {
        return notFirstFloor;
    }

    public void setNotFirstFloor(boolean notFirstFloor) {
        this.notFirstFloor = notFirstFloor;
    }

    public boolean isOnlyWithPhoto() {
        return onlyWithPhoto;
    }

    public void setOnlyWithPhoto(boolean onlyWithPhoto) {
        this.onlyWithPhoto = onlyWithPhoto;
    }
}
