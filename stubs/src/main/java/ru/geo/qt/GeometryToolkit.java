// Stand-in for ru.geo.qt.GeometryToolkit (the maker's geometry library, not served by any registry):
// the convexity test of a closed ring.
package ru.geo.qt;

import com.vividsolutions.jts.geom.Coordinate;

public final class GeometryToolkit {

    private GeometryToolkit() {
    }

    /**
     * True when the closed ring turns the same way at every vertex (straight vertices are skipped)
     * and winds round once. Fewer than three distinct vertices are not convex.
     */
    public static boolean isConvex(Coordinate[] ring) {
        int n = ring.length;
        if (n > 1 && ring[0].equals2D(ring[n - 1])) {
            n--;
        }
        if (n < 3) {
            return false;
        }
        int sign = 0;
        double turning = 0;
        for (int i = 0; i < n; i++) {
            Coordinate a = ring[i];
            Coordinate b = ring[(i + 1) % n];
            Coordinate c = ring[(i + 2) % n];
            double cross = (b.x - a.x) * (c.y - b.y) - (b.y - a.y) * (c.x - b.x);
            if (cross != 0) {
                int s = cross > 0 ? 1 : -1;
                if (sign != 0 && s != sign) {
                    return false;
                }
                sign = s;
            }
            double in = Math.atan2(b.y - a.y, b.x - a.x);
            double out = Math.atan2(c.y - b.y, c.x - b.x);
            double turn = out - in;
            while (turn > Math.PI) {
                turn -= 2 * Math.PI;
            }
            while (turn < -Math.PI) {
                turn += 2 * Math.PI;
            }
            turning += turn;
        }
        return sign != 0 && Math.abs(Math.abs(turning) - 2 * Math.PI) < 1e-6;
    }
}
