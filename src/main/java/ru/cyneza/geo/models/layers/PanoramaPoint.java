/*
 * Plain bean for one panorama shooting point: id, visibility flag, image file path, azimuth,
 * comment and location; it has no persistence annotations and no logic beyond getters and setters.
 */
package ru.cyneza.geo.models.layers;

import com.vividsolutions.jts.geom.Geometry;

/**
 * A point a panorama was shot from (g_panoram_points).
 */
public class PanoramaPoint {
    private Long id;

    /**
     * An Integer rather than a boolean, so it can also be null when unset.
     */
    private Integer visible;

    private String path2file;

    private Integer azimut;

    private String comment;

    /**
     * Typed as any JTS Geometry, so nothing in this class forces it to be a point.
     */
    private Geometry location;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getVisible() {
        return visible;
    }

    public void setVisible(Integer visible) {
        this.visible = visible;
    }

    public String getPath2file() {
        return path2file;
    }

    public void setPath2file(String path2file) {
        this.path2file = path2file;
    }

    public Integer getAzimut() {
        return azimut;
    }

    public void setAzimut(Integer azimut) {
        this.azimut = azimut;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Geometry getLocation() {
        return location;
    }

    public void setLocation(Geometry location) {
        this.location = location;
    }
}
