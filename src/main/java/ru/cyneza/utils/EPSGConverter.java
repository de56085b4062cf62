/*
 * Converts between geographic degrees (EPSG:4326) and ellipsoidal World Mercator metres
 * (EPSG:3395). The forward transform uses a closed form through tsfn. The inverse transform
 * recovers latitude iteratively in cphi2. Two further methods multiply or divide by a fixed factor
 * and are inverses of each other.
 */
package ru.cyneza.utils;

public class EPSGConverter {

    private static final double PI = Math.PI;
    private static final double GLOBAL_SCALE_3395 = 6378137;
    private static final double EXCENTRICITY_3395 = 0.08181919084262157;
    private static final int MAXIMUM_ITERATIONS = 15;
    private static final double ITERATION_TOLERANCE = 1e-10;
    private static final double MAGIC_CONSTANT = 0.577586207;

    private EPSGConverter() {
    }

    public static double[] epsg4326To3395(double longitude, double lattitude) {
        double x = toRadians(longitude);
        double y = toRadians(lattitude);

        // Example: latitude 0 gives tsfn=tan(pi/4)=1 and y=0. Longitude 180 gives x of about
        // 20037508.34. Latitude 90 makes tsfn 0, so y is infinite.
        y = -Math.log(tsfn(y, Math.sin(y)));
        return new double[]{x * GLOBAL_SCALE_3395, y * GLOBAL_SCALE_3395};
    }

    public static double[] epsg3395To4326(double x, double y) {
        x = x / GLOBAL_SCALE_3395;
        y = y / GLOBAL_SCALE_3395;
        y = Math.exp(-y);
        y = cphi2(y);
        return new double[]{toDegrees(x), toDegrees(y)};
    }

    private static double toRadians(double angdeg) {
        return angdeg / 180.0 * PI;
    }

    private static double tsfn(double phi, double sinphi) {
        sinphi *= EXCENTRICITY_3395;
        return Math.tan(.5 * (PI / 2 - phi)) /
                Math.pow((1 - sinphi) / (1 + sinphi), .5 * EXCENTRICITY_3395);
    }

    /**
     * Starts from the spherical estimate and refines it by fixed-point steps. If 15 steps never
     * change phi by 1e-10 or less, it returns 0, that is latitude 0.
     */
    private static final double cphi2(double ts) {
        // a helper function for ellipsoidal Mercator to
        // calculate latitude from computed x-y;
        // very slow convergence as eccentricity approaches 1
        double eccnth = .5 * EXCENTRICITY_3395;
        double con, dphi;
        double phi = PI / 2 - 2. * Math.atan(ts);
        for (int i = 0; i < MAXIMUM_ITERATIONS; i++) {
            con = EXCENTRICITY_3395 * Math.sin(phi);
            dphi = PI / 2 - 2. * Math.atan(ts * Math.pow((1. - con) / (1. + con),
                    eccnth)) -
                    phi;
            phi += dphi;
            if (Math.abs(dphi) <= ITERATION_TOLERANCE) {
                return phi;
            }
        }
        return 0;
    }

    private static double toDegrees(double angrad) {
        return angrad * 180.0 / PI;
    }

    public static double metersToEPSG(double meters) {
        return meters / MAGIC_CONSTANT;
    }

    public static double epsgToMeters(double meters) {
        return meters * MAGIC_CONSTANT;
    }
}
