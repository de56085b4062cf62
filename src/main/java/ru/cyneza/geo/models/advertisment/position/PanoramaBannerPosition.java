/*
 * Adds a panorama image and a point to an inherited banner image.
 */
package ru.cyneza.geo.models.advertisment.position;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import ru.cyneza.geo.models.BinaryFileInDb;

/**
 * A banner in a panorama at a point: the small image and the panorama image it opens.
 */
@Entity
public class PanoramaBannerPosition extends BannerPosition {
    private static final long serialVersionUID = 1L;

    /**
     * Separate from the inherited file link, so the two may point to different BinaryFileInDb
     * rows.
     */
    @ManyToOne
    private BinaryFileInDb panoramaFile;

    /**
     * Boxed Double, so the point may stay null until it is placed.
     */
    private Double x;

    private Double y;

    public BinaryFileInDb getPanoramaFile() {
        return panoramaFile;
    }

    public void setPanoramaFile(BinaryFileInDb panoramaFile) {
        this.panoramaFile = panoramaFile;
    }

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
