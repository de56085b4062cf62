package ru.cyneza.geo.services;

import java.util.Date;

/**
 * Dates as the pages show them.
 */
public interface DateService {

    /** Date and time in the language of the request, e.g. "15 декабря 2026 г., 01:55". */
    String getFullDateAndTime(Date date);
}
