/*
 * Describes one storable pseudo-3D shape: its owner, its source geometry id, its plain and shifted
 * geometry, its offsets, colors, type tag and label.
 */
package ru.cyneza.geo.services.impl.gis.parameter;

import com.vividsolutions.jts.geom.Geometry;

public interface Geometry3DParameter {    

    public long getOwnerGeoObjectId();
    
    public long getGeometryId();

    public Geometry getGeometry();

    public Geometry getShiftGeometry();

    public double getOffsetX();

    public double getOffsetY();   

    public String getFillColor();

    public String getStorkeColor();

    public String getType();

    public String getLabel();

}
