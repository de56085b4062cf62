/*
 * Implements WeatherForecastHelper without adding any members of its own.
 */
package ru.cyneza.geo.web.coretapesry;

public class WeatherForecastHelperImpl implements WeatherForecastHelper {
}
