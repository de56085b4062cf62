/*
 * Plain holder of a branch id, its main town id and a bounding box given as min and max x and y.
 * Every field is boxed and null until set. Nothing checks that the min values are below the max
 * values.
 */
package ru.cyneza.geo.models;

public class RSBranchLocation {
    private Long id;
    private Long mainTownId;
    private Double minx;
    private Double miny;
    private Double maxx;
    private Double maxy;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Double getMinX() {
        return minx;
    }

    public void setMinX(Double minX) {
        this.minx = minX;
    }

    public Double getMinY() {
        return miny;
    }

    public void setMinY(Double minY) {
        this.miny = minY;
    }

    public Double getMaxX() {
        return maxx;
    }

    public void setMaxX(Double maxX) {
        this.maxx = maxX;
    }

    public Double getMaxY() {
        return maxy;
    }

    public void setMaxY(Double maxY) {
        this.maxy = maxY;
    }

    public Long getMainTownId() {
        return mainTownId;
    }

    public void setMainTownId(Long mainTownId) {
        this.mainTownId = mainTownId;
    }

}
