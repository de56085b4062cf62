/*
 * Embeddable map extent and resolution. The fields are boxed, so a town with no extent stores
 * nulls, while the setters take primitive doubles and so can never clear a value back to null.
 */
package ru.cyneza.geo.models.playbill;

import java.io.Serializable;

import javax.persistence.Embeddable;

/**
 * The map extent of a web town (EPSG:3395 metres) and its coarsest resolution; a town may have
 * none.
 */
@Embeddable
public class MapInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Double mapMinX;
    private Double mapMinY;
    private Double mapMaxX;
    private Double mapMaxY;
    private Double maxResolution;

    public void setMapMinX(double mapMinX) {
        this.mapMinX = mapMinX;
    }

    public void setMapMinY(double mapMinY) {
        this.mapMinY = mapMinY;
    }

    public void setMapMaxX(double mapMaxX) {
        this.mapMaxX = mapMaxX;
    }

    public void setMapMaxY(double mapMaxY) {
        this.mapMaxY = mapMaxY;
    }

    public void setMaxResolution(double maxResolution) {
        this.maxResolution = maxResolution;
    }

    /** Centre of the extent, null when the town has no extent. */
    public Double getCenterX() {
        // Midpoint of the X range: for example, mapMinX 100 and mapMaxX 300 give (100 + 300) / 2 =
        // 200. The result is null if either bound is null.
        return mapMinX == null || mapMaxX == null ? null : (mapMinX + mapMaxX) / 2;
    }

    /**
     * Same rule for Y: the midpoint of the Y range, or null if either Y bound is missing.
     */
    public Double getCenterY() {
        return mapMinY == null || mapMaxY == null ? null : (mapMinY + mapMaxY) / 2;
    }
}
