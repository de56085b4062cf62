/*
 * Adds a position number to a banner. The class is not abstract, so it may be stored itself as
 * well as through its size subclasses.
 */
package ru.cyneza.geo.models.advertisment.position;

import javax.persistence.Entity;

/**
 * A banner on the start page of the search, at a position.
 */
@Entity
public class StartSearchBannerPosition extends BannerPosition {
    private static final long serialVersionUID = 1L;

    /**
     * Boxed Long, so it stays null when unset.
     */
    private Long position;

    public Long getPosition() {
        return position;
    }

    public void setPosition(Long position) {
        this.position = position;
    }
}
