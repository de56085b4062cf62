/*
 * An immutable value holding one day's forecast for a city. It has no setters, so every field is
 * fixed at construction.
 */
package ru.cyneza.plugin.weather;

import java.io.Serializable;
import java.util.Date;

/**
 * The weather expected in one city on one day, as WeatherServiceV2 returns it. Temperatures are in
 * degrees Celsius.
 */
public class Forecast implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long cityId;
    private Date date;
    /**
     * Integer is used instead of int, so a missing minimum or maximum can be null. Callers must
     * check before unboxing.
     */
    private Integer temperatureMin;
    private Integer temperatureMax;

    public Forecast(Long cityId, Date date, Integer temperatureMin, Integer temperatureMax) {
        this.cityId = cityId;
        this.date = date;
        this.temperatureMin = temperatureMin;
        this.temperatureMax = temperatureMax;
    }

    public Long getCityId() {
        return cityId;
    }

    public Date getDate() {
        return date;
    }

    public Integer getTemperatureMin() {
        return temperatureMin;
    }

    public Integer getTemperatureMax() {
        return temperatureMax;
    }
}
