package ru.cyneza.plugin.weather;

import java.io.Serializable;

/**
 * A weather forecast for a city, as WeatherServiceV2 returns it.
 */
public class Forecast implements Serializable {

    private static final long serialVersionUID = 1L;
}
