/*
 * A station marker built as a polygon: the buffer of its center point.
 */
package ru.cyneza.geo.render.geom.advanced;

import com.vividsolutions.jts.geom.Point;

import ru.cyneza.geo.geom.Polygon;

/**
 * A station drawn as a circle of the given diameter round its point.
 */
public class StationPoint extends Polygon {

    public StationPoint(Point center, int diameter) {
        // Radius is half the diameter, e.g. diameter 8 gives radius 4.0; a point's buffer is a
        // polygon, hence the cast.
        super((com.vividsolutions.jts.geom.Polygon) center.buffer(diameter / 2.0));
    }

    @Override
    public int getFeatureType() {
        return STATION_POINT;
    }
}
