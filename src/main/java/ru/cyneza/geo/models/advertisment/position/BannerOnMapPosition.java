/*
 * Adds a map point to an inherited banner image and organization.
 */
package ru.cyneza.geo.models.advertisment.position;

import javax.persistence.Entity;

/**
 * A banner on the map at a point.
 */
@Entity
public class BannerOnMapPosition extends BannerPosition {
    private static final long serialVersionUID = 1L;

    /**
     * Boxed Double, so the point may stay null until it is placed.
     */
    private Double x;

    private Double y;

    public Double getX() {
        return x;
    }

    public void setX(Double x) {
        this.x = x;
    }

    public Double getY() {
        return y;
    }

    public void setY(Double y) {
        this.y = y;
    }
}
