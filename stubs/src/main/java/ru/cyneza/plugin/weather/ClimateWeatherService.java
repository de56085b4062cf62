/*
 * Stands in for the outside weather provider behind ru.cyneza.plugin.WeatherServiceV2, which can't
 * be had. It forecasts from the climate data it holds: for each city it knows, the mean daily
 * minimum and maximum temperature of every month, interpolated to the current day.
 */
package ru.cyneza.plugin.weather;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import ru.cyneza.plugin.WeatherServiceV2;

public class ClimateWeatherService implements WeatherServiceV2 {

    /** City id to twelve {min, max} pairs, January first, in degrees Celsius. */
    private final Map<Long, double[][]> monthNormals = new HashMap<Long, double[][]>();

    public ClimateWeatherService() {
        monthNormals.put(NOVOKUZNETSK_ID, new double[][] {
                {-22.6, -12.4}, {-21.0, -9.6}, {-13.4, -1.5}, {-3.6, 8.4}, {3.6, 17.6}, {9.7, 23.2},
                {12.6, 25.3}, {10.0, 22.4}, {3.9, 16.0}, {-2.8, 7.5}, {-11.8, -2.8}, {-19.5, -9.9}});
    }

    /**
     * Null for a city it holds no data for. A month's mean stands at the middle of the month;
     * between two middles the values run in a straight line.
     */
    @Override
    public Forecast getForecast(Long cityId) {
        double[][] normals = monthNormals.get(cityId);
        if (normals == null) {
            return null;
        }
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);

        int month = day.get(Calendar.MONTH);
        // -0.5 on the first day of the month, 0 in its middle, towards 0.5 on its last day
        double shift = (day.get(Calendar.DAY_OF_MONTH) - 0.5) / day.getActualMaximum(Calendar.DAY_OF_MONTH) - 0.5;
        int neighbour = (month + (shift < 0 ? 11 : 1)) % 12;
        double weight = Math.abs(shift);

        long min = Math.round(normals[month][0] * (1 - weight) + normals[neighbour][0] * weight);
        long max = Math.round(normals[month][1] * (1 - weight) + normals[neighbour][1] * weight);
        return new Forecast(cityId, day.getTime(), (int) min, (int) max);
    }
}
