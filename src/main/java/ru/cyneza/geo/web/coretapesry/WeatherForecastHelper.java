package ru.cyneza.geo.web.coretapesry;

/**
 * Per-request helper for weather forecast blocks; PortalModule binds it, no page uses it yet.
 */
public interface WeatherForecastHelper {
}
