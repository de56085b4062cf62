package ru.cyneza.plugin;

import ru.cyneza.plugin.weather.Forecast;

/**
 * Weather service API that returns the forecast for a city id.
 */
public interface WeatherServiceV2 {
    public Long NOVOKUZNETSK_CODE = 42L;
    public Long NOVOKUZNETSK_ID = 3L;

    public Forecast getForecast(Long cityId);
}
