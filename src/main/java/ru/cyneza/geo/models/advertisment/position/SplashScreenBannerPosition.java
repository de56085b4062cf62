/*
 * Adds a place among the splash banners to an inherited banner image.
 */
package ru.cyneza.geo.models.advertisment.position;

import javax.persistence.Entity;

/**
 * A banner of the splash screen; bannerOrder is its place among the splash banners.
 */
@Entity
public class SplashScreenBannerPosition extends BannerPosition {
    private static final long serialVersionUID = 1L;

    /**
     * Boxed Integer, so a banner that has not been placed keeps null.
     */
    private Integer bannerOrder;

    public Integer getBannerOrder() {
        return bannerOrder;
    }

    public void setBannerOrder(Integer bannerOrder) {
        this.bannerOrder = bannerOrder;
    }
}
