package ru.cyneza.geo.geom;

public class Point extends AbstractGeometry<com.vividsolutions.jts.geom.Point> {

    public Point(com.vividsolutions.jts.geom.Point jtsGeometry) {
        super(jtsGeometry);
    }
}
