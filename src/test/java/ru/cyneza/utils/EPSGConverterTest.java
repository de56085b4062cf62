/*
 * Converts one longitude/latitude pair to world Mercator metres, checks both coordinates to within
 * 0.1, then converts back and expects the original degrees to within 1e-9.
 */
package ru.cyneza.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EPSGConverterTest {

    @Test
    public void pointSurvivesRoundTripThroughWorldMercator() {
        double[] xy = EPSGConverter.epsg4326To3395(37.6173, 55.7558);
        assertEquals(4187538.7, xy[0], 0.1);
        assertEquals(7474605.3, xy[1], 0.1);
        double[] lonLat = EPSGConverter.epsg3395To4326(xy[0], xy[1]);
        assertEquals(37.6173, lonLat[0], 1e-9);
        assertEquals(55.7558, lonLat[1], 1e-9);
    }
}
