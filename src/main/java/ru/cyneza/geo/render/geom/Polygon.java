package ru.cyneza.geo.render.geom;

/**
 * A polygon as the desktop draws it; a convex one (no holes, as large as its convex hull) can be
 * filled faster. Convexity is found by init() only when the convex check is on.
 */
public class Polygon extends ru.cyneza.geo.geom.Polygon {

    private boolean convexCheck;
    private boolean convex;

    public Polygon() {
    }

    public Polygon(com.vividsolutions.jts.geom.Polygon jtsGeometry) {
        super(jtsGeometry);
    }

    public void setConvexCheck(boolean convexCheck) {
        this.convexCheck = convexCheck;
    }

    public boolean isConvex() {
        return convex;
    }

    @Override
    public void init() {
        // The base init runs first, before the JTS polygon is read.
        super.init();
        com.vividsolutions.jts.geom.Polygon polygon = getJtsGeometry();
        // Convex when the check is on and the polygon is non-empty, has no holes and covers its
        // hull's area within a relative 1e-9 for rounding; a square equals its hull, while an L
        // shape covers less and is not convex.
        convex = convexCheck && polygon != null && !polygon.isEmpty() && polygon.getNumInteriorRing() == 0
                && polygon.getArea() >= polygon.convexHull().getArea() * (1 - 1e-9);
    }
}
